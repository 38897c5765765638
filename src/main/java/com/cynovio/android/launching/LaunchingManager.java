package com.cynovio.android.launching;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 런칭 관리 구현 매니저 클래스입니다.
 */
public class LaunchingManager {
    /**
     * 로그 Tag
     */
    private static final String tagName = "nncba";

    /**
     * 실 운영 앱키 값입니다.
     */
    private static final String productionAppKey = "YOUR_PRODUCTION_APP_KEY";
    /**
     * 개발 환경의 앱키 값입니다.
     */
    private static final String alphaAppKey = "YOUR_ALPHA_APP_KEY";
    /**
     * API 버전 값입니다.
     */
    private static final String apiVersion = "V1";
    /**
     * Configurations API 버전 값입니다.
     */
    private static final String configVersion = "v3.0";
    /**
     * API 서비스 명 값입니다.
     */
    private static final String serviceName = "launching";

    /**
     * Android application context
     */
    private final Context context;
    /**
     * 런칭 서비스 존
     */
    private final ServiceZone serviceZone;
    /**
     * 런칭 설정 정보 조회를 위한 API 클라이언트
     */
    private final LaunchingApiClient apiClient;
    /**
     * 앱 키
     */
    private final String appKey;
    /**
     * 런칭 설정 정보 스토리지
     */
    private final LaunchingStorage launchingStorage;
    /**
     * 런칭 설정 정보
     */
    private LaunchingInfo launchingInfo;
    /**
     * 런칭정보 로드 여부
     */
    private boolean loaded;

    /**
     * Instantiates a new Launching manager.
     *
     * @param context     the context
     * @param serviceZone the service zone
     * @param appKey      the app key
     */
    public LaunchingManager(Context context, ServiceZone serviceZone, String appKey) {
        this.context = context;

        // The client gets the zone-selected key from getAppKey, while the appKey argument is kept
        // in its own field and later sent inside the subKey query.
        this.apiClient = new LaunchingApiClient(serviceZone, configVersion, getAppKey(serviceZone));
        this.appKey = appKey;

        this.serviceZone = serviceZone;
        this.launchingStorage = new LaunchingStorage(context);
    }

    /**
     * App Key에 따른 설정정보를 요청합니다.
     *
     * @return 설정정보 결과
     */
    private LaunchingInfo requestLaunchingInfo() {
        DefaultHttpResponse httpResponse;
        try {
            // The three values are joined with dots into one subKey, e.g. "launching.V1.<appKey>".
            // A network failure returns null, which makes loadLaunchingInfo fall back to the
            // stored copy.
            httpResponse = this.apiClient.requestConfigurations(serviceName, apiVersion, appKey);
        } catch (IOException e) {
            return null;
        }

        // A non-success HTTP status or a missing body also ends in the stored-copy fallback.
        if (!httpResponse.isSuccessful()) {
            return null;
        }

        String responseBody = httpResponse.getBody();
        if (responseBody == null) {
            return null;
        }

        try {
            LaunchingResponseBody responseBodyEntity = new LaunchingResponseBody(responseBody);
            if (responseBodyEntity.isSuccess()) {
                return responseBodyEntity.getConfiguration();
            } else if (responseBodyEntity.getCode() == 90404) {
                logResponseError(9001, responseBodyEntity, responseBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 런칭 정보를 조회합니다.
     *
     * @return the launching
     */
    synchronized public LaunchingInfo getLaunching() {
        // Must run on a worker thread because the first call blocks on a network request.
        Validate.runningNotOnUiThread(
                LaunchingManager.class.getCanonicalName() + "#getLaunching() method should be called from the worker thread");

        // loaded is set even when the result is null, so after a failed first load this instance
        // keeps returning null and never requests again.
        if (loaded) {
            log("Returns the cached launch information.");
            return launchingInfo;
        }

        log("Request launch information.");
        this.launchingInfo = loadLaunchingInfo();
        loaded = true;

        return launchingInfo;
    }

    private LaunchingInfo loadLaunchingInfo() {
        LaunchingInfo launchingInfo = requestLaunchingInfo();
        if (launchingInfo != null) {
            // A fresh result replaces the copy stored under this app key.
            launchingStorage.save(appKey, launchingInfo.getJson().toString());
        } else {
            // On request failure, the last stored copy is parsed. If it is empty or cannot be
            // parsed, the result is null.
            String storedLaunchingInfo = launchingStorage.load(appKey);
            if (!TextUtil.isEmpty(storedLaunchingInfo)) {
                try {
                    return new LaunchingInfo(storedLaunchingInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return launchingInfo;
    }

    /**
     * 런칭 앱 키를 가져옵니다.
     *
     * @param launchingServiceZone the launching service zone
     * @return the app key
     */
    private String getAppKey(ServiceZone launchingServiceZone) {
        String key;

        // Only ALPHA selects the alpha key; every other zone, including null, gets the production
        // key.
        if (ServiceZone.ALPHA.equals(launchingServiceZone)) {
            key = alphaAppKey;
        } else {
            key = productionAppKey;
        }

        return key;
    }

    private void logResponseError(int code, LaunchingResponseBody resBody, String responseBody) {
        String errorCode = resBody.getCode() + ":" + resBody.getMessage();
        logEvent(code, errorCode, responseBody);
    }

    private void logEvent(int code, String eventName, String reason) {
        Map<String, Object> params = null;
        // With a null reason, the event is sent with null params instead of an empty map.
        if (reason != null) {
            params = new HashMap<>();
            params.put("responseBody", reason);
        }
        LaunchingLogger.sendEvent(context, appKey, serviceZone, code, eventName, params);
    }

    private void log(String message) {
    }
}
