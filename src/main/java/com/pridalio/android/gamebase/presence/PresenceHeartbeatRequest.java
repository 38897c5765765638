/*
 * Builds the presence heartbeat API request: the super constructor receives the API names, server
 * API version, app ID, access token and the fixed value 10, then the body adds the user and device
 * details read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.presence;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.validation.ArgumentValidator;
import com.pridalio.android.gamebase.client.ApiRequest;

/**
 * Presence heartbeat API를 호출하기 위한 request 클래스입니다.
 */
public final class PresenceHeartbeatRequest extends ApiRequest {
    /**
     * Presence 타입
     */
    public static final String HEARTBEAT_TYPE = "heartbeat";

    /**
     * 생성자
     *
     * @param userId 게임 유저 ID
     * @param accessToken accessToken
     * @param idPCode 연동된 계정 제공자 코드
     * @param thirdIdPCode 연동된 제3자 인증을 위한 계정 제공자 코드
     */
    public PresenceHeartbeatRequest(String userId, String accessToken, String idPCode, String thirdIdPCode) {
        super("presence",
                "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                accessToken,
                10);
        // The app ID is read again here and used both as a path parameter and as a request
        // parameter.
        String appId = GamebaseSystemInfo.getInstance().getAppId();

        // These checks run only after the super constructor has already been given accessToken.
        ArgumentValidator.checkNotNullOrEmpty(userId, "userId");
        ArgumentValidator.checkNotNullOrEmpty(accessToken, "accessToken");

        putPathParameter("appId", appId);
        putParameter("appId", appId);
        putParameter("userId", userId);
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        // Unlike userId and accessToken, the provider codes are not checked and are put as given.
        putParameter("idPCode", idPCode);
        putParameter("thirdIdPCode", thirdIdPCode);
    }
}
