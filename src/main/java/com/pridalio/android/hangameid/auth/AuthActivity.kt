/*
 * Hosts the sign-in and account flows. onCreate makes sure IxrorioID is initialized and loads a
 * frame layout. It then reads the "authActionType" extra and either adds a web fragment built from
 * the intent's extras or starts CustomTabActivity for a result. That result comes back to
 * onActivityResult, which checks the request code, result code, returned state and code in that
 * order. It then stores an AuthToken with the verifier from SecureParameterManager.current and
 * ends through AuthManager. OpenedStateViewModel records that the custom tab was started, so a
 * configuration change does not start it again.
 */
package com.pridalio.android.hangameid.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import haaa.FragmentLauncher
import haaa.IxrorioActivity
import com.pridalio.android.hangameid.AuthActionType
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.http.SecureParameterManager
import com.pridalio.android.hangameid.util.ResourceUtil
import haac.ApiException
import haad.Logger

internal class AuthActivity : IxrorioActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any request code other than LOGIN is reported as error 9999.
        if (requestCode != AuthRequestCode.LOGIN.code) {
            AuthManager.finishWithError(this, ApiException("AuthActivity", 9999, ""))
            return
        }

        // A result other than OK is reported with the result code itself as the error code, so a
        // cancel (RESULT_CANCELED, 0) gives code 0.
        if (resultCode != Activity.RESULT_OK) {
            AuthManager.finishWithError(this, ApiException("AuthActivity", resultCode, ""))
            finish()
            return
        }

        // Both reads use safe calls, so a null data intent gives null for each value; a null state
        // then fails the state check below unless the stored state is also null.
        val authCode = data?.getStringExtra("code")
        val redirectUriState = data?.getStringExtra("state")

        // The returned state must equal the one kept in SecureParameterManager.current. A differing value
        // reports 310.
        if (!redirectUriState.equals(SecureParameterManager.current.state)) {
            AuthManager.finishWithError(this, ApiException("AuthActivity", 310, ""))
            finish()
            return
        }

        // The state is checked first, so a wrong state reports 310 even when the code is also
        // missing; an absent or blank code reports 302.
        if (authCode.isNullOrBlank()) {
            AuthManager.finishWithError(this, ApiException("AuthActivity", 302, ""))
            finish()
            return
        }

        // The code is paired with the verifier kept for this request, and the SNS code is fixed to
        // "ixrorio".
        AuthManager.storeToken(AuthToken(authCode, SecureParameterManager.current.codeVerifier, "ixrorio"))
        AuthManager.finishWithResult(this, null, null)
        finish()
    }

    /**
     * Assigned in onCreate before any branch reads isOpened.
     */
    private lateinit var viewModel: OpenedStateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so IxrorioID is set up before the base activity's own
        // onCreate runs.
        if (!IxrorioID.isInitialized()) {
            IxrorioID.initFromAccountManager(this)
        }

        super.onCreate(savedInstanceState)
        setContentView(
            ResourceUtil
                .getIdentifier(
                    applicationContext,
                    "com_pridalio_android_ixrorio_base_frame",
                    "layout"
                )
        )

        // The saved-state factory binds the ViewModel to this activity, so isOpened lasts beyond a
        // configuration change.
        viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(application, this)
        )[OpenedStateViewModel::class.java]

        // Checked again because initFromAccountManager may leave IxrorioID uninitialized. In that
        // case the activity closes.
        if (!IxrorioID.isInitialized()) {
            Logger.error("AuthActivity", "Ixrorio.initFromAccountManager() failed.")
            finish()
            return
        }

        // A null intent closes the activity without reporting any result.
        intent ?: run {
            finish()
            return
        }

        // The extra must be present; the non-null cast throws on a missing value.
        val type = intent.getSerializableExtra("authActionType") as AuthActionType

        when (type) {
            AuthActionType.WEBVIEW_LOGIN -> {
                handleWebViewLogin(intent)
            }

            AuthActionType.CUSTOM_TAB_LOGIN -> {
                // After recreation isOpened is already true, so the activity only waits for
                // onActivityResult.
                if (!viewModel.isOpened) {
                    viewModel.isOpened = true
                    startCustomTab(this)
                }
            }

            AuthActionType.SNS_REDIRECT_URI -> {
                handleSnsRedirect(intent)
            }

            AuthActionType.WEBVIEW_VERIFICATION -> {
                handleWebViewVerification(intent)
            }

            AuthActionType.WITHDRAW -> {
                handleWithdraw(intent)
            }

            else -> Unit
        }
    }

    /**
     * Passes the caller's "customTabsBrowser" extra through unchanged and uses the LOGIN request
     * code, which onActivityResult requires.
     */
    private fun startCustomTab(activity: Activity) {
        val intent = Intent(activity, CustomTabActivity::class.java)
        intent.putExtra(
            "customTabsBrowser",
            activity.intent.getSerializableExtra("customTabsBrowser")
        )
        activity.startActivityForResult(intent, AuthRequestCode.LOGIN.code)
    }

    /**
     * The SNS code is fixed to "ixrorio" for this flow.
     */
    private fun handleWebViewLogin(it: Intent) {
        val type = it.getSerializableExtra("authActionType") as AuthActionType

        val bundle = Bundle().apply {
            putSerializable("authActionType", type)
            putSerializable("sns_code", "ixrorio")
        }

        val fragment = AuthWebViewFragment()

        FragmentLauncher.addFragment(
            activity = this,
            fragment = fragment,
            bundle = bundle
        )
    }

    /**
     * The verification token is passed on as is, and is null if the extra is absent.
     */
    private fun handleWebViewVerification(it: Intent) {
        val type = it.getSerializableExtra("authActionType") as AuthActionType
        val token = it.getStringExtra("oauth_verification_token")

        val bundle = Bundle().apply {
            putSerializable("authActionType", type)
            putString("oauth_verification_token", token)
        }

        val fragment = AuthWebViewFragment()

        FragmentLauncher.addFragment(
            activity = this,
            fragment = fragment,
            bundle = bundle
        )
    }

    /**
     * Withdrawal uses WebLoginFragment, whereas the other web flows use AuthWebViewFragment.
     */
    private fun handleWithdraw(it: Intent) {
        val type = it.getSerializableExtra("authActionType") as AuthActionType
        val token = it.getStringExtra("withdraw_token")

        val bundle = Bundle().apply {
            putSerializable("authActionType", type)
            putString("withdraw_token", token)
        }

        val fragment = WebLoginFragment()

        FragmentLauncher.addFragment(
            activity = this,
            fragment = fragment,
            bundle = bundle
        )
    }

    /**
     * The redirect URI and SNS code come from the launching intent unchanged.
     */
    private fun handleSnsRedirect(it: Intent) {
        val type = it.getSerializableExtra("authActionType") as AuthActionType
        val redirectUri = it.getStringExtra("redirect_uri")
        val snsCode = it.getStringExtra("sns_code")

        val bundle = Bundle().apply {
            putSerializable("authActionType", type)
            putString("redirect_uri", redirectUri)
            putString("sns_code", snsCode)
        }

        val fragment = AuthWebViewFragment()

        FragmentLauncher.addFragment(
            activity = this,
            fragment = fragment,
            bundle = bundle
        )
    }
}
