/*
 * Shows a confirmation dialog, built with IxrorioAlertBuilder, from plain strings and optional
 * listeners. The work is launched on the main dispatcher, so show can be called from any thread
 * and returns before the dialog appears. Blank button labels fall back to confirm and cancel
 * strings read by name from the application context.
 */
package com.pridalio.android.hangameid.ui

import android.content.Context
import android.content.DialogInterface
import com.pridalio.android.hangameid.util.ResourceUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val CONFIRM_BUTTON_KEY = "com_pridalio_android_ixrorio_confirm"

private const val CANCEL_BUTTON_KEY = "com_pridalio_android_ixrorio_cancel"

internal class IxrorioDialog {

    companion object {
        @JvmStatic
        fun show(
            context: Context,
            title: String = "",
            message: String,
            positiveButtonText: String = "",
            positiveListener: DialogInterface.OnClickListener? = null,
            negativeButtonText: String = "",
            negativeListener: DialogInterface.OnClickListener? = null,
            cancelListener: DialogInterface.OnCancelListener? = null,
            isCancelable: Boolean = false
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                val resolvedPositiveText = positiveButtonText.ifBlank {
                    ResourceUtil.getResourceString(context.applicationContext, CONFIRM_BUTTON_KEY)
                }
                // The fallback is resolved even when no negative button will be shown. For
                // example, an empty negativeButtonText with a non-null listener gives a button
                // labeled with the cancel string.
                val resolvedNegativeText = negativeButtonText.ifBlank {
                    ResourceUtil.getResourceString(context.applicationContext, CANCEL_BUTTON_KEY)
                }
                IxrorioAlertBuilder(context).apply {
                    setMessageText(message)
                    setPositiveButton(resolvedPositiveText, positiveListener)
                    setOnCancelListener(cancelListener)
                    // With the default false, the back key does not cancel the dialog, so
                    // cancelListener is not triggered that way.
                    setCancelable(isCancelable)
                    // The negative button is shown only when a text or a listener was given
                    if (negativeButtonText.isNotBlank() || negativeListener != null) {
                        setNegativeButton(resolvedNegativeText, negativeListener)
                    }
                    if (title.isNotBlank()) {
                        setTitle(title)
                    }
                }.create().show()
            }
        }
    }
}
