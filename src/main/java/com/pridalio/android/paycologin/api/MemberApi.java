/*
 * Makes three member calls to the API gateway: exchanging a one-time code for a token, reporting
 * an AID value, and asking whether a service provider is matched. Each method builds a
 * DefaultHttpRequest on a path from UrlManager.buildPath. It then hands the request to a new
 * PaycoApiExecutor on the gateway base URL, which runs it asynchronously and reports to the
 * caller's listener. In the two POST methods, a JSONException while building is caught and passed
 * straight to the listener's onFailure.
 */
package com.pridalio.android.paycologin.api;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;
import com.pridalio.android.paycologin.http.response.factory.StringHttpResponseFactory;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PAYCO 회원 정보 API
 *
 */
public class MemberApi {

    /**
     * Used only for the log line in getThirdPartyYn.
     */
    private static final String TAG = MemberApi.class.getSimpleName();

    /**
     * 임시 코드를 맵핑한 토큰 조회
     * @param serviceProviderCode 서비스 제공자 코드
     * @param targetClientId 타겟 클라이언트 아이디
     * @param onetimeCode 임시 코드
     * @param useProvision 동의서비스 이용하여 로그인 사용 여부
     * @param responseListener 응답 콜백
     */
    public static void getTokenByOnetimeCode(String serviceProviderCode, String targetClientId, String onetimeCode,
                                      boolean useProvision,
                                      HttpExecutor.OnResponseListener<JSONObject> responseListener) {
        try {
            // The client IP and user agent are read from AppInfoUtils when the request is built,
            // and the version field is fixed at 1.0.
            DefaultHttpRequest.Builder reqBuilder = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getTokenByOnetimeCode.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("version", "1.0")
                    .addBody("onetimeCode", onetimeCode)
                    .addBody("targetClientId", targetClientId)
                    .addBody("clientIp", AppInfoUtils.getIpAddress())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent());

            // Consent data is optional: when JsonUtils returns null, neither provision nor terms
            // is sent.
            JsonObject provisionByJson = JsonUtils.getProvisionByJson();
            if (provisionByJson != null) {
                // The same JSON goes under provision when useProvision is true, otherwise under
                // terms.
                if (useProvision) {
                    // Re-parsed from the Gson object's text into an org.json JSONObject; a parse
                    // error throws JSONException into the catch below.
                    reqBuilder.addBody("provision", new JSONObject(provisionByJson.toString()));
                } else {
                    reqBuilder.addBody("terms", new JSONObject(provisionByJson.toString()));
                }
            }

            // No parser is passed; the response factory sets the result type, JSON here and a
            // String in sendLogAid.
            new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl())
                    .executeAsync(reqBuilder.build(), null, new JsonHttpResponseFactory(), responseListener);

        } catch (JSONException e) {
            e.printStackTrace();
            // The failure reaches the listener directly on the calling thread, not through the
            // executor.
            responseListener.onFailure(e);
        }
    }

    /**
     * PAYCO APP에 호출된 AID 값을 전송
     * @param aid AID(PAYCO APP 마케팅 아이디)
     * @param responseListener 응답 콜백
     */
    public static void sendLogAid(String aid, HttpExecutor.OnResponseListener<String> responseListener) {
        // Takes the access token from the shared PaycoLoginInstance at call time, so the request
        // carries whatever token is stored then; this chain needs no JSONException handling.
        DefaultHttpRequest request = new DefaultHttpRequest.Builder("GET")
                .path(UrlManager.buildPath("payco", "member", "exid"))
                .addHeader("access_token", PaycoLoginInstance.getInstance().getAccessToken())
                .addHeader("client_id", PaycoLoginConfig.getClientId())
                .addQueryParameter("sid", "payco_app")
                .addQueryParameter("aid", aid)
                .addQueryParameter("toast_bid", "donotsetcookie")
                .build();

        new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl())
                .executeAsync(request, null, new StringHttpResponseFactory(), responseListener);
    }

    /**
     * 연계서비스 제공자의 상호 매칭 여부를 조회한다.
     * <ul>
     * <li>PAYCO 서버 결과만을 JSONObject 형태로만 리턴</li>
     * </ul>
     * @param serviceProviderCode 연계서비스 제공자 코드
     * @param serviceClientId 연계서비스 클라이언트 아이디
     * @param responseListener 응답 콜백
     */
    public static void getThirdPartyYn(String serviceProviderCode, String serviceClientId,
                                       HttpExecutor.OnResponseListener<JSONObject> responseListener) {
        try {
            DefaultHttpRequest request = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getThirdPartyYn.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("serviceClientId", serviceClientId)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent())
                    .build();

            new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl())
                    .executeAsync(request, null, new JsonHttpResponseFactory(), responseListener);

        } catch (JSONException e) {
            // Unlike getTokenByOnetimeCode, only the message is logged, through Logger, with no
            // stack trace.
            Logger.e(TAG, e.getMessage());
            responseListener.onFailure(e);
        }
    }
}
