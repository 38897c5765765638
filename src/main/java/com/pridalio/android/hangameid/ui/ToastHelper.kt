/*
 * Logs a message and then shows it as a toast, posting the display to the main dispatcher so
 * callers on any thread can use it.
 */
package com.pridalio.android.hangameid.ui

import haad.Logger
import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "IxrorioIDToast"

internal class ToastHelper {

    companion object {
        @JvmStatic
        fun showToast(context: Context, message: String, duration: Int) {
            Logger.debug(TAG, "showToast($message)")
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, message, duration).show()
            }
        }
    }
}
