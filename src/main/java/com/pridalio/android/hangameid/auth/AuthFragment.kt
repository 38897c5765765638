/*
 * Gives fragments one way to end their host activity: report the error or result to AuthManager,
 * then finish the activity unless it is already finishing.
 */
package com.pridalio.android.hangameid.auth

import android.content.Intent
import com.pridalio.android.hangameid.util.ResourceUtil
import haaa.ResourceFragment

internal open class AuthFragment : ResourceFragment() {

    fun finishWithResult(error: Exception?, result: Intent?) {
        activity?.let {
            AuthManager.finishWithResult(it, error, result)
        }
        finishIfNeeded()
    }

    /**
     * Returns true even when no activity is attached, in which case the finish call is skipped.
     */
    fun finishIfNeeded(): Boolean {
        if (ResourceUtil.isActivityFinishing(activity)) {
            return false
        }
        activity?.finish()
        return true
    }

    fun finishWithError(error: Exception?) {
        finishWithResult(error, null)
    }

}
