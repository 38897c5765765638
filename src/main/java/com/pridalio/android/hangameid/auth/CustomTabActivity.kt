/*
 * Runs a browser sign-in round trip. On its first resume it opens a Custom Tab at the login URL,
 * which carries the state and code challenge from SecureParameterManager.current. The browser
 * later returns through onNewIntent, which checks the returned state against those same current
 * parameters. On a match it stores the code with the code verifier through AuthManager.storeToken
 * and reports success, and any mismatch or missing code ends with an ApiException.
 * customTabsOpened survives recreation so the tab opens only once, and intentReceived lets
 * onResume tell a redirect apart from the user simply leaving the tab.
 */
package com.pridalio.android.hangameid.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.IxrorioIDError
import com.pridalio.android.hangameid.R
import com.pridalio.android.hangameid.http.ApiEndpoints
import com.pridalio.android.hangameid.http.SecureParameterManager
import com.pridalio.android.hangameid.util.PreferencesUtil
import com.pridalio.android.hangameid.util.formatVersion
import haac.ApiException
import haad.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CustomTabActivity : AppCompatActivity() {

    /**
     * Set just before the tab is launched, then saved and restored under "mCustomTabsOpened", so a
     * recreated activity takes the return path instead of launching a second tab.
     */
    private var customTabsOpened = false
    /**
     * Not saved in the instance state, so it is false again after the activity is recreated.
     */
    private var intentReceived = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.info("CustomTabActivity", "onCreate()")
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        Logger.info("CustomTabActivity", "onNewIntent()")
        super.onNewIntent(intent)
        // Set before any validation, so once any redirect arrives, valid or not, the delayed check
        // in onResume does not also finish with USER_CANCELED.
        intentReceived = true

        // if intent is null
        if (intent == null) {
            finishWithError(IxrorioIDError.UNKNOWN_ERROR)
            return
        }

        // receive value from intent data
        val code = intent.data?.getQueryParameter("code")
        // Both values are null when the intent carries no data URI.
        val state = intent.data?.getQueryParameter("state")
        // The parameters read here must be the same ones buildAuthUrl used. Because the comparison
        // is plain equality, a redirect without a state passes only when the stored state is also
        // null.
        val secureParameter = SecureParameterManager.current

        // if response for state is not valid
        if (state != secureParameter.state) {
            finishWithError(IxrorioIDError.AUTH_INVALID_STATE_CODE)
            return
        }

        // if code is null or blank
        if (code.isNullOrBlank()) {
            finishWithError(IxrorioIDError.AUTH_GET_CODE_FAILED)
            return
        }

        // save the auth code
        AuthManager.storeToken(AuthToken(code, secureParameter.codeVerifier, "ixrorio"))

        // Success reports neither an error nor a result, because the code reaches AuthManager only
        // through storeToken just above.
        AuthManager.finishWithResult(this, null, null)
        finish()
    }

    private fun finishWithError(errorCode: Int) {
        // The message is left empty, so the error code alone identifies the failure.
        val exception = ApiException("CustomTabActivity", errorCode, "")
        AuthManager.finishWithError(this, exception)
        finish()
    }

    override fun onResume() {
        Logger.info("CustomTabActivity", "onResume()")
        super.onResume()

        // custom tab has not been opened yet
        if (!customTabsOpened) {
            // The first resume launches the tab and returns without scheduling the cancel check.
            openCustomTab(this)
            return
        }

        // A later resume means the user is back from the tab. The short delay gives an onNewIntent
        // delivered around the resume time to set intentReceived before the check runs.
        CoroutineScope(Dispatchers.Main).launch {
            delay(100L)

            // 100ms 지연 후에도 intentReceived가 false라면 에러 코드 0으로 종료
            if (!intentReceived) {
                finishWithError(IxrorioIDError.USER_CANCELED)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Defaults to false when the key is absent, which would open the tab again on the next
        // resume.
        customTabsOpened = savedInstanceState.getBoolean("mCustomTabsOpened", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("mCustomTabsOpened", customTabsOpened)
    }

    @Suppress("DEPRECATION")
    private fun openCustomTab(context: Context) {
        // Flagged before launching, so the resume that follows the user's return from the tab
        // takes the cancel-check path.
        customTabsOpened = true

        // The browser package comes from the starting intent under "customTabsBrowser". When it is
        // absent, setPackage(null) leaves the choice of browser to the system.
        val packageName: String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("customTabsBrowser", String::class.java)
            } else {
                intent.getSerializableExtra("customTabsBrowser") as String?
            }

        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()

        customTabsIntent.intent.setPackage(packageName)
        customTabsIntent.launchUrl(this, Uri.parse(buildAuthUrl(context)))
    }

    private fun buildAuthUrl(context: Context): String {
        // The state and challenge are read again here, so SecureParameterManager.current must not
        // change between building this URL and receiving the redirect.
        val secureParameter = SecureParameterManager.current
        val state = secureParameter.state
        val codeChallenge = secureParameter.codeChallenge

        // Falls back to an empty client ID when the preference is missing or reading it throws, so
        // the URL then carries an empty client_id value.
        val clientId: String =
            if (PreferencesUtil.contains(this, "com.pridalio.android.ixrorio.easylogin.clientid")) {
                try {
                    PreferencesUtil.getString(
                        this, "com.pridalio.android.ixrorio.easylogin.clientid",
                        ""
                    )!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message?.let { Logger.warn("CustomTabActivity", it) }
                    ""
                }
            } else {
                ""
            }

        // The redirect returns through an intent URI built from this app's package and the
        // ixrorio_login_scheme resource, which brings it back to this activity.
        val uriBuilder = Uri.parse(ApiEndpoints.getUrl(context, "simpleLogin"))
            .buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", "intent://" + resources.getString(R.string.ixrorio_login_host))
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("sdkVersion", formatVersion(IxrorioID.getServerType(), IxrorioID.getVersion()))
            .appendQueryParameter("response_mode", "android_deeplink")
            .appendQueryParameter(
                "deeplink",
                "#Intent;package=" + packageName + ";scheme=" +
                        resources.getString(R.string.ixrorio_login_scheme) +
                ";action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;end;"
            )

        // state is sent only when it is non-blank. If the stored state is an empty string, it is
        // omitted here, and the redirect's null state will then fail the equality check in
        // onNewIntent.
        if (!state.isNullOrBlank()) {
            uriBuilder.appendQueryParameter("state", state)
        }

        // The S256 method is declared whenever a challenge is sent. The matching codeVerifier is
        // stored together with the code in onNewIntent.
        if (!codeChallenge.isNullOrBlank()) {
            uriBuilder
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", "S256")
        }

        return uriBuilder.build().toString()
    }
}
