/*
 * Starts PaycoLoginAuthWebViewActivity from the caller's activity in one of two modes. The modes
 * are told apart by the authActionType extra and by the request code, and the result returns to
 * that activity's onActivityResult.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;

/** Opens the SDK's web pages for a result on the caller's activity. */
public class PaycoLoginNavigator {
    public static void goWebViewLogin(Activity activity) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class)
                .putExtra("authActionType", AuthActionType.LOGIN);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    public static void goWebViewAgreement(Activity activity, ProvisionTokenInfo provisionTokenInfo) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class)
                .putExtra("authActionType", AuthActionType.SERVICE_AGREEMENT)
                .putExtra("provisionTokenInfo", provisionTokenInfo);
        activity.startActivityForResult(intent, AuthCallbackRequestCodeOffset.AGREEMENT.toRequestCode());
    }
}
