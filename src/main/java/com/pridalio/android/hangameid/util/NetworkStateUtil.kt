package com.pridalio.android.hangameid.util

import haad.Logger
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import com.pridalio.android.hangameid.ui.IxrorioDialog
import java.lang.ref.WeakReference

private const val TAG = "NetworkStateUtil"

class NetworkStateUtil {

    companion object NetworkStateHelper {
        /**
         * Volatile so that calls from different threads see the latest value, allowing only one
         * dialog at a time.
         */
        @Volatile
        private var dialogShown = false
        private var shownHost: WeakReference<Activity>? = null

        @JvmStatic
        fun isNetworkConnected(context: Context): Boolean {
            return try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when there is no default network, which counts as
                // disconnected.
                val networkInfo = connectivityManager.activeNetworkInfo

                networkInfo != null && networkInfo.isConnected

            } catch (ex: Exception) {

                ex.printStackTrace()

                Logger.warn(TAG, ex.message)

                //네트워크의 상태를 알수 없어서, 메시지를 보여주지 않아야 되는 케이스에 대한 예외처리.
                true
            }
        }

        @JvmStatic
        fun showNetworkDialog(context: Context?) {
            // The flag is left unset here, so a later call with a usable context can still show
            // the dialog.
            if (context == null
                || (context is Activity && context.isFinishing)
            ) {
                return
            }
            synchronized(this) {
                // A host activity that is gone or finishing took its dialog with it.
                val host = shownHost?.get()
                if (shownHost != null && (host == null || host.isFinishing || host.isChangingConfigurations)) {
                    dialogShown = false
                }
                if (dialogShown) {
                    return
                }
                // Set before showing so repeated calls are ignored. The positive button clears it,
                // and so does a later call once the host activity is gone.
                dialogShown = true
                shownHost = (context as? Activity)?.let { WeakReference(it) }
            }
            IxrorioDialog.show(
                context,
                message = ResourceUtil.getResourceString(
                    context,
                    "com_pridalio_android_ixrorio_network_state_not_available"
                ),
                positiveListener = DialogInterface.OnClickListener { _, _ ->
                    dialogShown = false
                    if (context is Activity
                        && context.isFinishing
                    ) {
                        return@OnClickListener
                    }
                }
            )
        }
    }
}
