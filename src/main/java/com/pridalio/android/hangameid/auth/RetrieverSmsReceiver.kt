/*
 * Receives one-time codes through the Play services SMS Retriever. start asks the client to begin
 * a retrieval and keeps the listener, and the registered receiver then gets the SMS_RETRIEVED
 * broadcast in onReceive. On success it extracts the bracketed number from the message and passes
 * it to the listener, and on timeout it reports failure. isRetrieving guards start against
 * overlapping requests and is cleared after any broadcast that carries a status.
 */
package com.pridalio.android.hangameid.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pridalio.android.hangameid.util.extractBracketNumber
import haad.Logger

internal class RetrieverSmsReceiver(val context: Context) : BroadcastReceiver(), SmsReceiver {

    private var smsRetrieverClient: SmsRetrieverClient = SmsRetriever.getClient(context)
    /**
     * Becomes true only in the success callback of startSmsRetriever, so a second start made
     * before that callback runs is not blocked.
     */
    private var isRetrieving = false
    private var smsAuthCodeListener: SmsReceiver.SmsAuthListener? = null

    override val action: String
        get() = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"

    override val broadcastReceiver: BroadcastReceiver
        get() = this

    override val className: String
        get() = "RetrieverSmsReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored, and the retrieving flag is left unchanged.
        if (intent.action != action) {
            return
        }

        val extras = intent.extras

        if (extras == null) {
            return
        }

        @Suppress("DEPRECATION")
        val smsRetrieverStatus: Status? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                extras.getParcelable(SmsRetriever.EXTRA_STATUS, Status::class.java)
            } else {
                extras.getParcelable(SmsRetriever.EXTRA_STATUS)
            }

        // A broadcast without a status is only logged, and isRetrieving stays true.
        if (smsRetrieverStatus == null) {
            Logger.warn("RetrieverSmsReceiver", "Data that retrieved SMS is nothing. (extra=$extras)")
            return
        }

        // Status codes other than SUCCESS and TIMEOUT notify nobody but still end the retrieval.
        when (smsRetrieverStatus.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                // If the message is null or holds no bracketed number, the listener is not called,
                // yet the flag is still cleared below.
                val authCode = message?.let { extractBracketNumber(it) }
                if (authCode != null) smsAuthCodeListener?.onSmsAuthCodeReceived(authCode)
            }

            CommonStatusCodes.TIMEOUT -> smsAuthCodeListener?.onFailure()
        }

        // Cleared after every status broadcast, so the next start can begin a new retrieval.
        isRetrieving = false
    }

    override fun start(listener: SmsReceiver.SmsAuthListener) {
        if (isRetrieving) {
            Logger.warn("RetrieverSmsReceiver", "already retrieves SMS")
            return
        }

        // The listener is replaced before the task result is known, so it stays set even if the
        // retrieval fails to start.
        smsAuthCodeListener = listener
        val task = smsRetrieverClient.startSmsRetriever()

        task.addOnSuccessListener {
            Logger.info("RetrieverSmsReceiver", "SmsRetrieverClient::onSuccess")
            isRetrieving = true
        }.addOnFailureListener { e ->
            Logger.info("RetrieverSmsReceiver", "SmsRetrieverClient::onFailure : " + e.message)
            isRetrieving = false
        }
    }
}
