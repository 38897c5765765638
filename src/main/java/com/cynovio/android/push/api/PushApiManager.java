/*
 * Runs push-server calls for token registration, token lookup, token removal and member tags off
 * the caller's thread, using the executor obtained from NamedExecutor in the constructor. Each
 * public method only queues a Runnable and returns at once. The matching private do-method then
 * builds a fresh PushClient with createClient, pulls fields from the request, makes one client
 * call, and ends in exactly one callback: onSuccess with the result, or onFailure after logging
 * the error through PushAuditLogger. Callbacks therefore run on the executor's thread, not the
 * caller's. The context, push type, zone and executor are final fields shared by every call.
 */
package com.cynovio.android.push.api;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.client.PushClient;
import com.cynovio.android.push.api.client.PushClients;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.concurrent.NamedExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Push api manager
 */
public class PushApiManager {
    private static final String TAG = "nncic";

    /**
     * Removes tags on the push server.
     */
    @SuppressWarnings("Duplicates")
    private void doRemoveTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        // A new client is built per call from the manager's pushType and serviceZone fields, so no
        // client state carries over between requests.
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String memberId = request.getMemberId();
        Set<String> removingTags = request.getTags();
        // A null tag set is sent as an empty list, so the client never receives null. The callback
        // below still gets the original value, which may be null.
        List<String> tagIds = removingTags == null ? new ArrayList<String>() : new ArrayList<>(removingTags);

        try {
            pushClient.deleteTagIds(memberId, tagIds);

            // Reports the request's own set, not a server reply, so success echoes exactly what
            // was asked to be removed.
            callback.onSuccess(removingTags);
        } catch (PushApiException e) {
            // Tag errors go through traceTagError, which logs under "USER_TAG" without the app
            // key, unlike the token paths.
            traceTagError(null, request, null, "Failed to remove tags with push server: " + e.getMessage(), e);
            // The server code and message are copied into the public exception, and the original
            // is kept as the cause. Only PushApiException is caught here, so other runtime errors
            // escape without a callback.
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Replaces the tags on the push server.
     */
    private void updateTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String memberId = request.getMemberId();
        Set<String> settingTags = request.getTags();
        List<String> tagIds = settingTags == null ? new ArrayList<String>() : new ArrayList<>(settingTags);

        try {
            // Replaces the member's whole tag list. An empty list from a null set is sent as-is.
            pushClient.updateTagIds(memberId, tagIds);

            callback.onSuccess(settingTags);
        } catch (PushApiException e) {
            traceTagError(null, request, null, "Failed to set tags with push server: " + e.getMessage(), e);
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Set once in the constructor and read by createClient and the audit logger.
     */
    private final Context context;
    /**
     * Compared with "NOTIFICATION_HUB" in createClient to pick the client type.
     */
    private final String pushType;
    private final ServiceZone serviceZone;
    private final Executor executor;

    public PushApiManager(Context context, String pushType) {
        // With no zone given, the manager uses ServiceZone.REAL.
        this(context, pushType, ServiceZone.REAL);
    }

    public PushApiManager(Context context, String pushType, ServiceZone serviceZone) {
        this.context = context;
        this.pushType = pushType;
        this.serviceZone = serviceZone;
        // Each manager instance gets its own executor, so separate managers do not share a queue.
        this.executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * Registers the token on the push server.
     */
    private void doRegisterToken(String appKey, RegisterTokenRequest param, PushApiCallback<TokenInfo> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String pushToken = param.getPushToken();
        final String userId = param.getUserId();
        final String deviceId = param.getDeviceId();
        final String deviceModel = param.getDeviceModel();
        final CynoVioPushAgreement pushAgreement = param.getAgreement();
        // The agreement must be non-null. A null agreement throws NullPointerException here on the
        // executor thread, before any request is sent, and no callback runs.
        final boolean allowNotifications = pushAgreement.allowNotifications();
        final boolean advertisingAllowed = pushAgreement.allowAdvertisements();
        final boolean nightAdvertisingAllowed = pushAgreement.allowNightAdvertisements();
        final String channel = param.getChannel();
        final String projectId = param.getProjectId();
        final String tagId = param.getTagId();
        final String language = param.getLanguage();

        try {
            // Arguments are positional and mostly Strings or booleans, so their order must match
            // registerToken's parameters exactly; a swap would compile.
            final TokenDetails tokenInfo = pushClient.registerToken(pushToken, userId, deviceId,
                    deviceModel, allowNotifications, advertisingAllowed, nightAdvertisingAllowed,
                    channel, projectId, tagId, language);

            // The server's TokenDetails is reduced to the public TokenInfo by toTokenInfo.
            callback.onSuccess(toTokenInfo(tokenInfo));
        } catch (PushApiException e) {
            // The user id is logged in the member-id slot, and the request's toString goes into
            // the request field of the entry.
            traceError("REGISTER", appKey, userId, deviceId, param.toString(), null,
                    "Failed to register token: " + e.getMessage(), e);

            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Fetches the tags from the push server.
     */
    @SuppressWarnings("Duplicates")
    private void doFetchTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String memberId = request.getMemberId();

        try {
            // Fetches the member's current tag ids from the server.
            List<String> tagIds = pushClient.fetchTagIds(memberId);
            // Copying into a HashSet drops duplicates and order. For example, ["a","a","b"]
            // becomes {"a","b"} in no fixed order.
            callback.onSuccess(new HashSet<>(tagIds));
        } catch (PushApiException e) {
            traceTagError(null, request, null, "Failed to get tags with push server: " + e.getMessage(), e);
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Fetch tags
     */
    public void fetchTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        // Returns right away; the fetch and its callback happen later on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doFetchTags(appKey, request, callback);
            }
        });
    }

    /**
     * Register token
     */
    public void registerToken(String appKey, RegisterTokenRequest param, PushApiCallback<TokenInfo> callback) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                doRegisterToken(appKey, param, callback);
            }
        };
        // Only queues the work. Failures reach the caller through the callback, not as exceptions
        // from this method.
        executor.execute(command);
    }

    /**
     * Query token
     */
    public void queryToken(String appKey, QueryTokenRequest param, PushApiCallback<TokenInfo> callback) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                doQueryToken(appKey, param, callback);
            }
        };
        // Same queuing pattern as registerToken; the lookup runs in doQueryToken.
        executor.execute(command);
    }

    /**
     * Unregister token
     */
    public void unregisterToken(String appKey, UnregisterTokenRequest param, PushApiCallback<String> callback) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                doUnregisterToken(appKey, param, callback);
            }
        };
        // The callback later receives the push token that was sent for removal.
        executor.execute(command);
    }

    /**
     * Add tags api
     */
    public void addTags(String appKey, TagRequest param, PushApiCallback<Set<String>> callback) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                doAddTags(appKey, param, callback);
            }
        };
        // The tags are created server-side in doAddTags.
        executor.execute(command);
    }

    /**
     * Remove tags api
     */
    public void removeTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                doRemoveTags(appKey, request, callback);
            }
        };
        // Removal runs in doRemoveTags on the executor.
        executor.execute(command);
    }

    /**
     * Set tags
     */
    public void setTags(final String appKey, final TagRequest request, final PushApiCallback<Set<String>> callback) {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                updateTags(appKey, request, callback);
            }
        };
        // Runs updateTags, which replaces rather than merges the member's tags.
        executor.execute(command);
    }

    /**
     * Create api client
     */
    private PushClient createClient(String appKey, String pushType,
                                   ServiceZone serviceZone) {
        // The match is exact and case-sensitive. A null pushType or any other value falls through
        // to the default client.
        if ("NOTIFICATION_HUB".equals(pushType)) {
            return PushClients.createNotificationHubClient(context, appKey, serviceZone);
        }

        return PushClients.createPushClient(context, appKey, serviceZone);
    }

    /**
     * Used by the token paths. The memberId, deviceId and extra arguments may be null;
     * doUnregisterToken passes null for both memberId and extra.
     */
    private void traceError(String api, String appKey, String memberId, String deviceId,
                            String request, String extra, String message, Throwable e) {
        // The SDK-wide user id from CynoVioSdk is added to every entry logged through this path.
        PushAuditLogger.traceErrorWithRequest(context, api, message, appKey, CynoVioSdk.getUserId(),
                memberId, deviceId, request, extra, e);
    }

    /**
     * Unregisters the token on the push server.
     */
    private void doUnregisterToken(final String appKey, final UnregisterTokenRequest param, final PushApiCallback<String> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String deviceId = param.getDeviceId();
        final String pushToken = param.getPushToken();

        try {
            // Arguments go in the order deviceId, then pushToken.
            pushClient.unregisterToken(deviceId, pushToken);

            // Success returns the same token the caller sent.
            callback.onSuccess(pushToken);
        } catch (PushApiException e) {
            // Logged under "UNREGISTER" with no member id, since the unregister request here is
            // read only for device id and token.
            traceError("UNREGISTER", appKey, null, param.getDeviceId(),
                    param.toString(), null, "Failed to unregister token: " + e.getMessage(), e);
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Adds tags on the push server.
     */
    @SuppressWarnings("Duplicates")
    private void doAddTags(final String appKey, final TagRequest param, final PushApiCallback<Set<String>> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String memberId = param.getMemberId();
        Set<String> addingTags = param.getTags();
        List<String> tagIds = addingTags == null ? new ArrayList<String>() : new ArrayList<>(addingTags);

        try {
            // Adds to the member's existing tags, unlike updateTags, which replaces them.
            pushClient.createTagIds(memberId, tagIds);
            // As with removal, the callback echoes the request set, which may be null.
            callback.onSuccess(addingTags);
        } catch (PushApiException e) {
            traceTagError(null, param, null, "Failed to add tags with push server: " + e.getMessage(), e);
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }

    /**
     * Passes no app key, and puts the request's member id in the slot where traceError puts
     * CynoVioSdk.getUserId(). The member-id slot itself is left null.
     */
    private void traceTagError(String deviceId, TagRequest request, String extra, String message, Throwable e) {
        PushAuditLogger.traceErrorWithRequest(context, "USER_TAG", message, null, request.getMemberId(),
                null, deviceId, request.toString(), extra, e);
    }

    /*
     * Converter
     */
    static TokenInfo toTokenInfo(final TokenDetails tokenInfo) {
        // Copies ten fields. The tag id and the created, updated and last-accessed times are not
        // carried into TokenInfo. A null argument throws NullPointerException.
        return new TokenInfo(tokenInfo.getAppKey(), tokenInfo.getPushToken(),
                tokenInfo.getMemberId(), tokenInfo.getDeviceId(),
                tokenInfo.getChannel(), tokenInfo.getProjectId(),
                tokenInfo.isAllowNotifications(), tokenInfo.isAdvertisingAllowed(),
                tokenInfo.isNightAdvertisingAllowed(), tokenInfo.getExpiredAt());
    }

    /**
     * Queries the token details from the push server.
     */
    private void doQueryToken(final String appKey, final QueryTokenRequest param, final PushApiCallback<TokenInfo> callback) {
        final PushClient pushClient = createClient(appKey, pushType, serviceZone);

        final String deviceId = param.getDeviceId();
        final String pushToken = param.getPushToken();
        final String memberId = param.getMemberId();

        try {
            // Arguments go in the order deviceId, pushToken, memberId. All three come straight
            // from the request without checks.
            final TokenDetails tokenInfo = pushClient.fetchTokenDetails(deviceId, pushToken, memberId);
            callback.onSuccess(toTokenInfo(tokenInfo));
        } catch (PushApiException e) {
            // Logged under "QUERY" with the member id and device id from the request.
            traceError("QUERY", appKey, memberId, deviceId, param.toString(), null,
                    "Failed to query token info: " + e.getMessage(), e);
            callback.onFailure(new CynoVioPushException(e.getCode(), e.getMessage(), e));
        }
    }
}
