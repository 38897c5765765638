/*
 * Holds the purchase parameters, built through the Builder. GbIapDelegate.purchase reads them and
 * packs both payloads into the store's one payload.
 */
package com.pridalio.android.gamebase.purchase.toastiap.model

class GbIapPurchaseParams private constructor(
    val productId: String,
    val gamebasePayload: String?,
    val developerPayload: String?
) {
    class Builder {
        private var productId = ""
        private var gamebasePayload: String? = null
        private var developerPayload: String? = null

        fun setProductId(productId: String) = apply { this.productId = productId }

        fun setGamebasePayload(payload: String) = apply { gamebasePayload = payload }

        /**
         * This setter accepts null. A gamebase payload left unset stays null and becomes an empty
         * object at purchase.
         */
        fun setDeveloperPayload(payload: String?) = apply { developerPayload = payload }

        fun build() = GbIapPurchaseParams(productId, gamebasePayload, developerPayload)
    }
}
