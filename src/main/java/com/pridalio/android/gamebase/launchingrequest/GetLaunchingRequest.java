/*
 * Request for the full launching data under the method name "getLaunching"; all its parameters
 * come from BaseLaunchingRequest.
 */
package com.pridalio.android.gamebase.launchingrequest;

public class GetLaunchingRequest extends BaseLaunchingRequest {
    public static final String METHOD_NAME = "getLaunching";

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime,
                               String serverApiVersion, String appId, String userUuid) {
        // 10 is the timeout in seconds passed to the base class.
        super(
                METHOD_NAME,
                userId,
                lastCheckedNoticeTime,
                serverApiVersion, appId, userUuid,
                10
        );
    }
}
