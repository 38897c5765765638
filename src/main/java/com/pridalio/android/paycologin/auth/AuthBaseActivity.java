/*
 * Finishes a login flow from a one-time code. getUserTokenInfos shows a progress dialog, generates
 * an auth state and asks AuthApi for the user tokens. It checks the echoed state and the access
 * token before storing the session in PaycoLoginInstance, sending the AID log and finishing with
 * the refresh token in the result Intent. Failures delete stored login preferences and finish with
 * an error code and message, except an IOException while offline, which only shows a network
 * message. Every finish goes through doPostActions, which hides the dialog, sets the result and
 * finishes; emitFail and emitCancel reach it directly with a given result code.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.api.AuthApi;
import com.pridalio.android.paycologin.base.BaseActivity;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.auth.UserToken;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.AuthStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * PAYCO 로그인 공통 처리를 위한 Activity
 *
 */
public class AuthBaseActivity extends BaseActivity {
    private static final String TAG = AuthBaseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 코드로 사용자 토큰 조회
     *
     * @param onetimeCode         코드
     * @param extraInfo           개발사 확장 정보
     * @param failMessageResCode  실패 시 결과 코드
     * @param successMessageResCode 성공 시 결과 코드
     */
    public void getUserTokenInfos(final String onetimeCode, final String extraInfo, final int failMessageResCode, final int successMessageResCode) {
        // Shown before the async call; each branch below hides it, and onDestroy hides it again if
        // the activity ends first.
        ProgressDialogHelper.showProcessingDialog(this);

        // Kept final so the callback compares the server's echoed state with exactly the value
        // sent.
        final String state = AuthStateUtils.generateAuthState();
        AuthApi.getUserTokenInfos(onetimeCode, state, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(ApiResult<JSONObject> apiResult) {
                try {
                    JSONObject result = apiResult.getData();
                    // Checks run in order, each with its own code: E122 for no data, E123 for
                    // state, E124 for access token and E125 for any exception.
                    if (result == null) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, apiResult.getData(),
                                "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failMessageResCode, Errors.E122);
                        return;
                    }
                    // 얻어진 결과의 state 값이 파라미터의 값과 다를 경우 에러
                    String respState = result.getString("state");
                    // A missing state key makes getString throw JSONException, which lands in the
                    // catch as E125; a blank or different value gives E123.
                    if (StringUtils.isBlank(respState) || !respState.equals(state)) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, apiResult.getData(), "AuthState does not match.");
                        resetLoginData(failMessageResCode, Errors.E123);
                        return;
                    }
                    UserToken userToken = new UserToken(apiResult.getData());
                    if (StringUtils.isBlank(userToken.getAccessToken())) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, apiResult.getData(),
                                "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failMessageResCode, Errors.E124);
                        return;
                    }
                    // The session is stored only after every check has passed. An exception after
                    // this point still ends in resetLoginData, which deletes the stored login.
                    PaycoLoginInstance.getInstance().setLoginData(userToken.getAccessToken(),
                            userToken.getExpiresIn(), userToken.getDisplayId());
                    PaycoLoginInstance.getInstance().setExtraInfo(extraInfo);
                    AidUtils.sendLogAid(AuthBaseActivity.this);
                    Intent data = new Intent();
                    // Only the refresh token goes back in the result Intent; the access token and
                    // display id stay in PaycoLoginInstance.
                    data.putExtra("refresh_token", userToken.getRefreshToken());
                    // finishing an activity and returning results.
                    doPostActions(successMessageResCode, data);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    resetLoginData(failMessageResCode, Errors.E125);
                    return;
                }
            }

            @Override
            public void onFailure(Exception e) {
                ProgressDialogHelper.hideProcessingDialog();
                // An IOException while offline only shows a network message and leaves the
                // activity open with login data kept. Other failures, including IOExceptions while
                // connected, give E126.
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailableOnUiThread();
                    return;
                }
                Logger.e(TAG, "AuthApi.getUserTokenInfos() " + "API call onFailure():" + e.getLocalizedMessage());
                resetLoginData(failMessageResCode, Errors.E126);
            }
        });
    }

    /**
     * setResult must come before finish for the caller to receive resultCode and data.
     */
    private void doPostActions(int resultCode, Intent data) {
        ProgressDialogHelper.hideProcessingDialog();
        setResult(resultCode, data);
        finish();
    }

    /**
     * 에러 메시지 전달 처리
     *
     * @param requestId 결과 코드
     * @param errors    에러 정의
     */
    public void emitFail(int requestId, Errors errors) {
        // The request id becomes the activity result code; the error code and message travel as
        // extras pa_in_er_c and pa_in_er_msg.
        Intent data = new Intent();
        data.putExtra("pa_in_er_c", errors.getErrorCode());
        data.putExtra("pa_in_er_msg", errors.getErrorMessage());
        doPostActions(requestId, data);
    }

    /**
     * 취소 처리
     *
     * @param requestId 결과 코드
     */
    public void emitCancel(int requestId) {
        // Finishes with null data, so the caller gets only the result code.
        doPostActions(requestId, null);
    }

    private void resetLoginData(int requestId, Errors errors) {
        // Clearing stored login preferences before reporting means a failed attempt also drops any
        // earlier stored login.
        PaycoLoginInstance.getInstance().deleteLoginPreference();
        // 실패
        emitFail(requestId, errors);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialogHelper.hideProcessingDialog();
    }
}
