/*
 * Base activity exposing a connectivity check and a network dialog through NetworkStateUtil.
 */
package haaa

import androidx.appcompat.app.AppCompatActivity

import com.pridalio.android.hangameid.util.NetworkStateUtil

internal open class IxrorioActivity : AppCompatActivity() {
    /**
     * Reports only network connectivity, computed on each read.
     */
    val isLoggedIn: Boolean get() = NetworkStateUtil.isNetworkConnected(this)

    @JvmName("showNetworkDialog")
    fun showNetworkDialog() = NetworkStateUtil.showNetworkDialog(this)
}
