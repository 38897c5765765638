package com.pridalio.android.hangameid.auth

internal class WebLoginFragment : AuthWebViewFragment() {

    /**
     * When getSmsSupported() is true, back ends the login with a null error instead of the default
     * handling.
     */
    override fun handleBackPressed() {
        if (getSmsSupported()) {
            finishWithError(null)
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * Same rule as back: with SMS support, closing finishes with a null error.
     */
    override fun onCloseClicked() {
        if (getSmsSupported()) {
            finishWithError(null)
        } else {
            super.onCloseClicked()
        }
    }

}
