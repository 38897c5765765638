/*
 * Base for launching API requests: passes the method name, server API version, app ID, user UUID
 * and timeout to ApiRequest with the fixed first argument "launching", then adds app, device and
 * locale parameters read from system info. The optional values, the user ID and a stored terms
 * version, are added only when non-empty, so the server sees them absent rather than blank.
 */
package com.pridalio.android.gamebase.launchingrequest;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.client.ApiRequest;

class BaseLaunchingRequest extends ApiRequest {
    BaseLaunchingRequest(String methodName,
                         String userId,
                         long lastCheckedNoticeTime,
                         String serverApiVersion, String appId, String userUuid,
                         int timeoutSecond) {
        super( "launching", methodName, serverApiVersion, appId, userUuid, timeoutSecond );

        // The appId parameter comes from system info, not from the appId constructor argument,
        // which only goes to the superclass.
        putParameter("appId", GamebaseSystemInfo.getInstance().getAppId());
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        if( !TextUtils.isEmpty(userId) ) {
            putParameter("userId", userId);
        }
        putParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putParameter("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        putParameter("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        putParameter("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putParameter("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());

        // Sent even when 0, which is the value LaunchingClient uses when no provider is set.
        putParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);

        // 약관 version 전달
        String termsVersion = PreferencesUtil.PreferencesValues.getString("terms_version", null);
        // The terms version is read from preferences at construction, so a value stored later is
        // sent only with requests built after that.
        if (!ValidationUtil.isEmpty(termsVersion)) {
            putParameter("termsVersion", termsVersion);
        }
    }
}
