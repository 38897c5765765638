/*
 * Builds the launching-status request from the method name and the caller's user and app values,
 * passing a fixed 10 to the base request.
 */
package com.pridalio.android.gamebase.launchingrequest;

public class GetLaunchingStatusRequest extends BaseLaunchingRequest {
    public static final String METHOD_NAME = "getLaunchingStatus";

    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime,
                                     String serverApiVersion, String appId, String userUuid) {
        super(METHOD_NAME, userId, lastCheckedNoticeTime, serverApiVersion, appId, userUuid, 10);
    }
}
