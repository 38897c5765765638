/*
 * Fetches launching data from the server through the shared web-socket client and hands the result
 * to a caller callback. getLaunchingStatus parses the plain JSON body and reports only its status
 * part, while getLaunching decrypts the body with the app ID before parsing the full
 * LaunchingInfo. Both build their request from the optional provider (user ID, last notice check
 * time, guest UUID) plus system info, so user-specific values go as null and 0 until setProvider
 * is called. Whenever an exception is reported the data passed is null, and a null callback is
 * tolerated.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launchingrequest.GetLaunchingRequest;
import com.pridalio.android.gamebase.launchingrequest.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.client.ApiCallback;
import com.pridalio.android.gamebase.client.ApiRequest;
import com.pridalio.android.gamebase.client.GamebaseResponse;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.validation.ArgumentValidator;

public final class LaunchingClient {
    /**
     * Supplies the user-specific request values; null until setProvider is called.
     */
    private LaunchingProvider provider;

    public void getLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");

        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onCallback(ApiRequest request, GamebaseResponse response, GamebaseException exception) {
                LaunchingStatus launchingStatus = null;

                // A transport exception from the socket is passed through unchanged with a null
                // status; the response is inspected only when no exception arrived.
                if (exception == null) {
                    ArgumentValidator.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");

                        String json = response.getBody();
                        LaunchingInfo launchingInfo = ValueObject.fromJson(json, LaunchingInfo.class);

                        // Only the status part is kept; the rest of the parsed LaunchingInfo is
                        // discarded.
                        if (launchingInfo != null) {
                            launchingStatus = launchingInfo.getStatus();
                        } else {
                            Logger.w("LaunchingClient", "Request getLaunchingStatus failed. The launchingInfo VO is null!");
                            exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.INVALID_JSON_FORMAT, "Request getLaunchingStatus failed. The launchingInfo VO is null!");
                        }
                    } else {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getBody() + ")");
                        // A non-success response becomes an exception built by the response
                        // itself, tagged with this class and the API name.
                        exception = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
                    }
                }

                // Reached on every path through this handler, so a non-null callback is invoked
                // exactly once per response.
                if (callback != null) {
                    callback.onCallback(launchingStatus, exception);
                }
            }
        };

        // Defaults used when no provider is set: no user ID and a notice check time of 0.
        String userId = null;
        long lastCheckedNoticeTime = 0;
        if (provider != null) {
            userId = provider.getUserId();
            lastCheckedNoticeTime = provider.getLastCheckedNoticeTime();
        }

        ApiRequest request = new GetLaunchingStatusRequest(
                userId,
                lastCheckedNoticeTime,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                provider != null ? provider.getGuestUuid() : null);
        GamebaseWebSocket.getInstance().request(request, responseCallback);
    }

    public void getLaunching(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");

        String userId = null;
        long lastCheckedNoticeTime = 0;
        if (provider != null) {
            userId = provider.getUserId();
            lastCheckedNoticeTime = provider.getLastCheckedNoticeTime();
        }

        // Kept in a final local because the same app ID that goes into the request is later the
        // key input for decrypting the response.
        final String appId = GamebaseSystemInfo.getInstance().getAppId();
        ApiRequest request = new GetLaunchingRequest(
                userId,
                lastCheckedNoticeTime,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                appId,
                provider != null ? provider.getGuestUuid() : null);


        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onCallback(ApiRequest request, GamebaseResponse response, GamebaseException exception) {
                // Each failure below reports null data and returns at once, so the success call at
                // the end runs only when every check has passed.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                ArgumentValidator.notNull(response, "response");

                // A failed status short-circuits here; its body is logged and the response
                // converts itself into the exception.
                if ( !response.isSuccess() ) {
                    Logger.w("LaunchingClient", "Request getLaunching failed (" + response.getBody() + ")");
                    exception = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                String rawResponseData = response.getBody();
                // An empty body on a successful response is treated as a server error rather than
                // a JSON format error.
                if (ValidationUtil.isEmpty(rawResponseData)) {
                    Logger.w("LaunchingClient", "Request getLaunching failed. The raw responseData is empty!");
                    exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.SERVER_UNKNOWN_ERROR, "Request getLaunching failed. The raw responseData is empty!");
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                Logger.v("LaunchingClient", "Launching response data : " + rawResponseData);

                // The launching body is encrypted, so it is decrypted with the app ID before it
                // can be parsed as JSON.
                String launchingJsonString = EncryptUtilKt.decrypt(rawResponseData, appId);

                // An empty decryption result is reported as a server error, the same code used for
                // an empty raw body.
                if (ValidationUtil.isEmpty(launchingJsonString)) {
                    Logger.w("LaunchingClient", "Request getLaunching failed. The decrypted launching data is empty!");
                    exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.SERVER_UNKNOWN_ERROR, "Request getLaunching failed. The decrypted launching data is empty!");
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                Logger.v("LaunchingClient", "Decrypted Launching JSON : " + launchingJsonString);

                LaunchingInfo launchingInfo = null;
                // A NullPointerException raised while mapping the JSON is caught and reported as
                // an invalid-format error instead of propagating out of this handler.
                try {
                    launchingInfo = ValueObject.fromJson(launchingJsonString, LaunchingInfo.class);
                    if (launchingInfo == null) {
                        Logger.w("LaunchingClient", "Request getLaunching failed. The launchingInfo VO is null!");
                        exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.INVALID_JSON_FORMAT, "Request getLaunching failed. The launchingInfo VO is null!");
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                } catch (NullPointerException npe) {
                    Logger.w("LaunchingClient", "Request getLaunching failed (" + npe.getMessage() + ")");
                    exception = GamebaseError.newError("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.INVALID_JSON_FORMAT, npe);
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                Logger.d("LaunchingClient", "Request getLaunching successful.");

                // Success: the parsed info is delivered with a null exception.
                if (callback != null) {
                    callback.onCallback(launchingInfo, null);
                }
            }
        };

        GamebaseWebSocket.getInstance().request(request, responseCallback);

    }

    /**
     * Replaces the source of user ID, notice time and guest UUID; it is read anew at each request,
     * so a change affects only later calls.
     */
    public void setProvider(LaunchingProvider provider) {
        this.provider = provider;
    }

}
