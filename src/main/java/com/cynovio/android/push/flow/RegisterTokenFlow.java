/*
 * Registers the device's push token with the push server, filling in a missing user id and
 * agreement first. execute reads the cached token, user id and tenant from the instance. When the
 * user id is empty or no agreement was passed, queryTokenInfo asks the server for the stored token
 * info and merges it in. requestToken then gets a fresh token from the push provider, builds a
 * RegisterTokenRequest and sends it. The fields token, userId and agreement are state shared and
 * overwritten along this chain, and every outcome reaches the caller through notifyCallback on the
 * UI thread.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushApiManager;
import com.cynovio.android.push.api.QueryTokenRequest;
import com.cynovio.android.push.api.RegisterTokenRequest;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.TimeZoneUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

import deviceid.DeviceIdHelper;
import errorcode.ErrorCodeMapper;

/**
 * RegisterToken business logic.
 */
public final class RegisterTokenFlow implements Flow {
    private final Context context;
    private final CynoVioPushInstance instance;
    private final RegisterTokenCallback callback;
    /**
     * Cached token as read from the instance, with "#tenant=" and the tenant id appended when a
     * tenant exists, so it compares like-for-like with the suffixed new token in requestToken.
     */
    private String token;
    /**
     * Starts as the instance's user id, or the tenant's when a tenant exists; if still empty it is
     * filled from the server's token info, then from the device id.
     */
    private String userId;
    /**
     * Null means not yet known; it is filled from the server's token info, then the instance's
     * latest agreement, then the default one.
     */
    private CynoVioPushAgreement agreement;
    /**
     * Stays null when the instance has no tenant, which keeps the tenant suffix off the new token.
     */
    private String tenantId;

    public RegisterTokenFlow(Context context, CynoVioPushInstance instance, CynoVioPushAgreement agreement, RegisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.agreement = agreement;
        this.callback = callback;
    }

    /**
     * Register a push token.
     */
    @Override
    public void execute() {

        userId = instance.getUserId();
        token = instance.getLatestToken();

        CynoVioPushTenant tenant = instance.getTenant();

        if (tenant != null) {
            tenantId = tenant.getId();
            userId = tenant.getUserId(); // can be null, but it is no problem because user-id can be auto-filled in the subsequent flow of RegisterTokenFlow

            // The suffix only goes on a non-empty cached token; an empty one stays empty so
            // queryToken can report it as never registered.
            if (!TextUtils.isEmpty(token)) {
                token += "#tenant=" + tenantId;
            }
        }

        // Either gap sends the flow through a server query first; with both known, the query is
        // skipped and a new token is requested directly.
        if (TextUtil.isEmpty(userId) || agreement == null) {
            queryTokenInfo();
        } else {
            requestToken();
        }
    }

    /**
     * Query a token information.
     */
    private void queryTokenInfo() {
        queryToken(token, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(PushResult result, TokenInfo tokenInfo) {
                // Code 105 (no token registered, or a server error mapped to it) is not fatal: the
                // flow goes on with whatever user id and agreement it already has.
                if (result.isFailure() && result.getCode() != 105) {
                    notifyCallback(result, null);
                    return;
                }

                // Server values only fill gaps; a user id or agreement already set by the caller
                // or tenant wins.
                if (tokenInfo != null) {
                    if (TextUtil.isEmpty(userId)) {
                        userId = tokenInfo.getUserId();
                    }
                    if (agreement == null) {
                        agreement = tokenInfo.getAgreement();
                    }
                }

                requestToken();
            }
        });
    }

    /**
     * Request a token from the push provider and register it with the push server.
     */
    private void requestToken() {
        instance.getService().requestToken(context, new RequestTokenCallback() {

            @Override
            public void onReceive(PushResult result, String newToken) {
                if (result.isFailure()) {
                    auditError("GET_TOKEN",
                            newToken,
                            "Failed to get a token with a push provider",
                            result.getMessage(),
                            result.getCause()
                    );
                    notifyCallback(result, null);
                    return;
                }

                // A success that carries an empty token is reported as 101 rather than registered.
                if (TextUtil.isEmpty(newToken)) {
                    auditError("GET_TOKEN",
                            newToken,
                            "Failed to get a token with a push provider",
                            result.getMessage(),
                            result.getCause()
                    );
                    notifyCallback(new PushResult(101, "Token is null or empty"), null);
                    return;
                }

                String deviceId = DeviceIdHelper.getDeviceId(context);
                String tokenWithTenant = newToken;

                if (tenantId != null) {
                    tokenWithTenant += "#tenant=" + tenantId;
                }

                // Last-resort fallbacks so the request always carries a user id and an agreement:
                // the device id, then the instance's latest agreement or the default one.
                if (TextUtil.isEmpty(userId)) {
                    userId = deviceId;
                }
                if (agreement == null) {
                    CynoVioPushAgreement latestAgreement = instance.getLatestAgreement();
                    agreement = latestAgreement == null ? CynoVioPushAgreement.defaultAgreement() : latestAgreement;
                }

                final CynoVioPushConfiguration configuration = instance.getConfiguration();
                final String pushType = instance.getService().getPushType();

                RegisterTokenRequest.Builder builder = RegisterTokenRequest.builder(tokenWithTenant)
                        .agreement(agreement)
                        .country(configuration.getCountry())
                        .language(configuration.getLanguage())
                        .deviceId(deviceId)
                        .pushType(pushType)
                        .timeZone(TimeZoneUtil.getId())
                        .userId(userId);

                // When the token has been changed
                if (!TextUtil.isEmpty(token) && !tokenWithTenant.equals(token)) {
                    // For example, a cached "abc#tenant=t1" and a new "xyz" become
                    // "xyz#tenant=t1", which differs, so the old token is sent along; an empty
                    // cached token sends none.
                    auditTrace("REGISTER",
                            tokenWithTenant,
                            token,
                            "Refresh a token"
                    );

                    builder.oldToken(token);
                }

                // A new client is built for each call from the configuration's service type and
                // zone.
                PushApiManager client = new PushApiManager(context, configuration.getServiceType(), configuration.getServiceZone());
                client.registerToken(configuration.getAppKey(), builder.build(), new PushApiCallback<TokenInfo>() {
                    @Override
                    public void onSuccess(TokenInfo tokenInfo) {
                        // Only the raw provider token, without the tenant suffix, is stored, keyed
                        // by push type.
                        PushPreferences.getPreferences(context).putToken(context, pushType, newToken);
                        notifyCallback(PushResult.newSuccess(), tokenInfo);
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        // Every registration failure is reported as 104, with the exception kept
                        // as the cause.
                        PushResult failResult = new PushResult(104, error.getMessage(), error);
                        notifyCallback(failResult, null);
                    }
                });
            }

        });
    }


    /**
     * Query a token.
     *
     * @param token token to query
     * @param callback callback
     */
    private void queryToken(String token, final QueryTokenInfoCallback callback) {
        // An empty token returns 105 synchronously, on the calling thread, with no network call.
        if (TextUtils.isEmpty(token)) {
            callback.onQuery(new PushResult(105,
                    "Token has never been registered."), null);
            return;
        }

        CynoVioPushConfiguration configuration = instance.getConfiguration();

        String realUserId = null;
        String sender = configuration.getServiceType();

        // Only the NOTIFICATION_HUB service type sends a user id with the query, falling back to
        // the device id; other types send null.
        if ("NOTIFICATION_HUB".equals(sender)) {
            realUserId = this.userId;
            if (TextUtil.isEmpty(realUserId)) {
                realUserId = DeviceIdHelper.getDeviceId(context);
            }
        }

        QueryTokenRequest query = new QueryTokenRequest(DeviceIdHelper.getDeviceId(context), token, realUserId);

        PushApiManager client = new PushApiManager(context, configuration.getServiceType(), configuration.getServiceZone());
        client.queryToken(configuration.getAppKey(), query, new PushApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                callback.onQuery(PushResult.newSuccess(), tokenInfo);
            }

            @Override
            public void onFailure(CynoVioPushException error) {
                // Server error codes are translated by ErrorCodeMapper, so the 105 check in
                // queryTokenInfo sees mapped codes.
                int codeToDeliver = ErrorCodeMapper.mapErrorCode(error.getCode());
                PushResult failResult = new PushResult(codeToDeliver, error.getMessage(), error);
                callback.onQuery(failResult, null);
            }
        });
    }

    /**
     * Posts to the UI thread so callback.onRegister runs there, whatever thread the provider or
     * API callback used; each path through the flow ends in one call here.
     */
    private void notifyCallback(final PushResult result, final TokenInfo info) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, info);
            }
        });
    }

    /**
     * Logs the new token as the name and the previous one as the value, with the user id current
     * at call time.
     */
    private void auditTrace(String action, String name, String value, String desc) {
        PushAuditLogger.traceWithOldToken(context,
                action,
                desc,
                instance.getPushType(),
                userId,
                name,
                value
        );
    }

    /**
     * The error message goes into the metadata under detailMessage, and the throwable goes in as
     * the cause.
     */
    private void auditError(String action, String name, String desc, String error, Throwable cause) {
        Map<String, Object> metaData = new HashMap<>();
        metaData.put("detailMessage", error);

        PushAuditLogger.log(context,
                LogLevel.ERROR,
                action,
                desc,
                instance.getPushType(),
                userId,
                name,
                metaData,
                cause
        );
    }
}
