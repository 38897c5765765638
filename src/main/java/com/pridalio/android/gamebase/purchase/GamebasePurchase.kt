package com.pridalio.android.gamebase.purchase

/** Purchase data that the Gamebase side adds to the store's. */
class GamebasePurchase {
    /** A Gamebase product and the store's id of it. */
    data class GamebaseProduct(val marketItemId: String?, val gamebaseProductId: String?)
}
