/*
 * Chooses the SMS source once at construction, RetrieverSmsReceiver when hasSmsHash is true and
 * OldSmsReceiver otherwise, and fronts it with register, start and unregister calls. The receiver
 * should be registered before retrieval starts, so that the resulting broadcast has somewhere to
 * arrive. Unregistering must use a Context on which the receiver was registered.
 */
package com.pridalio.android.hangameid.auth

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import org.json.JSONException
import org.json.JSONObject

internal class SmsRetrievalManager(context: Context, hasSmsHash: Boolean) {

    private var smsReceiver: SmsReceiver = if (hasSmsHash) RetrieverSmsReceiver(context) else OldSmsReceiver()

    fun registerSmsReceiver(context: Context) {
        val receiver = smsReceiver.broadcastReceiver
        // The sender permission restricts who may deliver the broadcast. It applies only to the
        // retriever, and null leaves the platform SMS receiver unrestricted.
        val broadcastPermission = senderPermission()
        // From Android 13 the flag overload is used, marking the receiver exported so that
        // broadcasts sent by another app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                receiver,
                IntentFilter(smsReceiver.action),
                broadcastPermission,
                null,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(receiver, IntentFilter(smsReceiver.action), broadcastPermission, null)
        }
    }

    private fun senderPermission(): String? {
        return if (smsReceiver is RetrieverSmsReceiver) SmsRetriever.SEND_PERMISSION else null
    }

    fun unregisterSmsReceiver(context: Context) {
        // Android throws IllegalArgumentException if this receiver was not registered on the given
        // context.
        context.unregisterReceiver(smsReceiver.broadcastReceiver)
    }

    fun startSmsRetrieval(listener: SmsReceiver.SmsAuthListener) {
        smsReceiver.start(listener)
    }

    override fun toString(): String {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("smsReceiver", smsReceiver.className)
            // Produces indented JSON, and falls back to a plain key=value string if building the
            // JSON fails.
            jsonObject.toString(2)
        } catch (e: JSONException) {
            "smsReceiver=${smsReceiver.className}"
        }
    }
}
