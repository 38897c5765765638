/*
 * Base fragment that shows toasts from resource names and resets its user-visible hint after
 * saving state.
 */
package haaa

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.pridalio.android.hangameid.ui.ToastHelper
import com.pridalio.android.hangameid.util.ResourceUtil

internal open class ResourceFragment : Fragment() {
    /**
     * Looks the string up by name through the application context. Does nothing while the fragment
     * has no activity. Passes 0 as the toast's third argument.
     */
    fun showResourceMessage(resourceName: String) {
        activity?.let { activity ->
            ToastHelper.showToast(
                activity,
                ResourceUtil.getResourceString(
                    activity.applicationContext, resourceName
                ),
                0
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the superclass has written its state into outState.
        userVisibleHint = true
    }
}
