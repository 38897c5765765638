package com.pridalio.android.hangameid.auth

class WebLoginFragment : BaseWebFragment() {

    /**
     * When isSmsSupported() is true, back ends the login with a null error instead of the default
     * handling.
     */
    override fun onBackPressed() {
        if (isSmsSupported()) {
            finishWithError(null)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Same rule as back: with SMS support, closing finishes with a null error.
     */
    override fun onCloseClicked() {
        if (isSmsSupported()) {
            finishWithError(null)
        } else {
            super.onCloseClicked()
        }
    }

}
