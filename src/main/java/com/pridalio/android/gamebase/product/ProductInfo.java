/*
 * Maps a market item id to a Gamebase product id and a user id, both of which can be set.
 */
package com.pridalio.android.gamebase.product;

public interface ProductInfo {

    void setUserId(String userId);
    void setGamebaseProductId(String productId);

    String getMarketItemId();
    String getGamebaseProductId();
    String getUserId();
}
