package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

/** The Google Play store's adapter: its presence puts store "GG" in the build. */
object PurchaseGg : Purchasable {
    override val adapterVersion = "2.81.0"
}
