package haaa

import androidx.appcompat.app.AppCompatActivity

import com.pridalio.android.hangameid.util.NetworkUtil

internal open class IxrorioActivity : AppCompatActivity() {
    /**
     * Derived from network connectivity through NetworkUtil, not from any session state.
     */
    val isLoggedIn: Boolean get() = NetworkUtil.isNetworkConnected(this)

    @JvmName("showNetworkDialog")
    fun showNetworkDialog() = NetworkUtil.showNetworkDialog(this)
}
