package com.pridalio.android.hangameid.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.pridalio.android.hangameid.auth.SmsReceiver.SmsAuthListener
import com.pridalio.android.hangameid.util.extractBracketNumber
import haad.Logger

/**
 * SMS 수신 인증 번호를 처리하는 BroadCastReceiver
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Stays null until setListener is called; codes that arrive before then are dropped.
     */
    private var listener: SmsAuthListener? = null

    fun setListener(listener: SmsAuthListener) {
        // Listener 등록
        this.listener = listener
    }

    // 시스템의 SMS Broadcast 의도로 인해 해당 메세지가 전달될 경우 모두 수신함
    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug(SmsConstants.TAG,"SmsReceiver onReceive")

        // The onReceive implementation for the SMS broadcast receiver
        if (intent.action == Telephony.Sms.Intents.SMS_RECEIVED_ACTION) {
            // Returns one message per PDU, so a multi-part SMS yields several entries and each one
            // is checked on its own.
            val validMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent)

            // message 배열을 순회하면서 15883810 번호가 보낸 메세지에서 인증 코드를 추출
            for (msg in validMessages) {
                val sender = msg.displayOriginatingAddress
                val bodyText = msg.displayMessageBody
                // 발신 번호가 인증 SMS 번호인지 확인
                if (sender.equals(SmsConstants.SENDER_NUMBER, ignoreCase = true)) {
                    var smsAuthCode: String? = ""
                    if (!bodyText.isBlank()) {
                        smsAuthCode = extractBracketNumber(bodyText)
                        if (smsAuthCode.isNullOrBlank()) {
                            Logger.warn(SmsConstants.TAG,"The authCode is empty.")
                        } else {
                            // Only a non-blank code reaches the listener, and it can be called
                            // more than once per broadcast.
                            listener?.onSmsAuthCodeReceived(smsAuthCode)
                        }
                    }
                }
            }
        }
    }
}
