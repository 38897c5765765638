package com.pridalio.android.gamebase.base.purchase

/** A store's adapter (purchase.<store>.Purchase<Store>), found by reflection. */
interface Purchasable {
    val adapterVersion: String
}
