/*
 * Calls the one listener set in the companion on each broadcast and ignores the intent. When no
 * listener is set, the broadcast does nothing, and a later setListener replaces the earlier one.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The store's broadcast of purchases made outside the app (promotions). */
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listener?.invoke()
    }

    companion object {
        private var listener: (() -> Unit)? = null

        fun setListener(listener: () -> Unit) {
            this.listener = listener
        }
    }
}
