/*
 * Fetches the member profile for an access token. The constructor builds a POST request carrying
 * the client id, the access token and a JSON content type. execute sends it asynchronously to the
 * given base URL with MemberProfileParser and a PaycoHttpResponseFactory. Each outcome ends in one
 * listener call posted to the UI thread, whether it is an executor failure, an unsuccessful
 * result, missing data or success.
 */
package com.pridalio.android.paycologin.api.task;

import com.pridalio.android.paycologin.OnMemberProfileListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.PaycoResponseParsers;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.factory.PaycoHttpResponseFactory;
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;
import com.pridalio.android.paycologin.util.UiThreadHelper;
import com.pridalio.android.paycologin.util.Validate;

/**
 * PAYCO 회원 프로필 가져오기 Task
 *
 */
public class MemberProfileTask implements PaycoLoginApiTask {
    private static final String TAG = MemberProfileTask.class.getSimpleName();

    /**
     * Built once in the constructor, so every execute call resends the same client id and access
     * token headers.
     */
    private HttpRequest mHttpRequest;
    private OnMemberProfileListener mOnMemberProfileListener;

    /**
     * Constructor
     * @param clientId 클라이언트 아이디
     * @param accessToken 엑세스 토큰
     * @param listener PAYCO 회원 정보 리스너
     */
    public MemberProfileTask(String clientId, String accessToken, OnMemberProfileListener listener) {
        mHttpRequest = new DefaultHttpRequest.Builder("POST")
                .path(UrlManager.buildPath("payco", "friends", "find_member_v2.json"))
                .addHeader("client_id", clientId)
                .addHeader("access_token", accessToken)
                .addHeader("Content-Type", "application/json")
                .build();

        mOnMemberProfileListener = listener;
    }

    @Override
    public void execute(String baseUrl) {
        // Checked before any network work; baseUrl must be neither null nor empty.
        Validate.notNull(mHttpRequest, "http request must not be null to execute flow.");
        Validate.notNullOrEmpty(baseUrl, "base url must not be null to execute flow.");

        new PaycoApiExecutor(baseUrl).executeAsync(mHttpRequest,
                new PaycoResponseParsers.MemberProfileParser(), new PaycoHttpResponseFactory<PaycoMemberProfile>(),
                new HttpExecutor.OnResponseListener<PaycoMemberProfile>() {
                    @Override
                    public void onSuccess(ApiResult<PaycoMemberProfile> apiResult) {
                        // A completed call whose result is not successful reports the server's
                        // result code and message.
                        if (!apiResult.isSuccessful()) {
                            callMemberProfileFailureListenerOnUiThread(PaycoLoginError.newPaycoApiResponseFail(
                                    apiResult.getResultCode(), apiResult.getResultMessage()));
                            return;
                        }

                        PaycoMemberProfile memberProfile = apiResult.getData();
                        // A successful result with null data still counts as failure, tagged
                        // "result data is empty."
                        if (memberProfile != null) {
                            callMemberProfileSuccessListenerOnUiThread(memberProfile);
                        } else {
                            callMemberProfileFailureListenerOnUiThread(PaycoLoginError.makePaycoLoginError(
                                    apiResult.getResultCode(), apiResult.getResultMessage(), "result data is empty."));
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // Only the exception's localized message is kept; its type and cause are
                        // not passed on.
                        callMemberProfileFailureListenerOnUiThread(
                                new PaycoLoginError(exception.getLocalizedMessage()));
                    }
                });
    }

    /**
     * Listener callbacks are posted to the UI thread through UiThreadHelper. The listener is read
     * inside run, so it must be non-null when the Runnable runs.
     */
    private void callMemberProfileSuccessListenerOnUiThread(final PaycoMemberProfile memberProfile) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnMemberProfileListener.onMemberProfile(memberProfile);
            }
        });
    }

    /**
     * Every failure branch above goes through here, so onFail is also delivered on the UI thread.
     */
    private void callMemberProfileFailureListenerOnUiThread(final PaycoLoginError paycoLoginError) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnMemberProfileListener.onFail(paycoLoginError);
            }
        });
    }
}
