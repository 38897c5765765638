/*
 * Holds the push state of one initialization and runs token registration through
 * RegisterTokenFlow, passing itself to the flow. The token is read from PushPreferences for the
 * current push type, while the latest agreement lives only in memory and is set when a
 * registration returns token info.
 */
package com.cynovio.android.push;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.flow.RegisterTokenFlow;
import com.cynovio.android.push.internal.PushPreferences;

/** The push state of the app: configuration, token provider, tenant and the last agreement. */
public class CynoVioPushInstance {
    private final Context context;
    private final CynoVioPushConfiguration configuration;
    private final FcmPushService service = new FcmPushService();
    private CynoVioPushTenant tenant;
    private CynoVioPushAgreement latestAgreement;

    CynoVioPushInstance(Context context, CynoVioPushConfiguration configuration) {
        // The application context is kept so an activity passed in isn't held for this instance's
        // lifetime.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    /** Registers the provider's token; the agreement may be null (then the stored one is kept). */
    public void registerToken(CynoVioPushAgreement agreement, final RegisterTokenCallback callback) {
        new RegisterTokenFlow(context, this, agreement, new RegisterTokenCallback() {
            @Override
            public void onRegister(PushResult result, TokenInfo tokenInfo) {
                // A registration without token info leaves the previous agreement in place; the
                // caller's callback is called afterwards in every case, so it must not be null.
                if (tokenInfo != null) {
                    latestAgreement = tokenInfo.getAgreement();
                }
                callback.onRegister(result, tokenInfo);
            }
        }).execute();
    }

    public String getUserId() {
        return CynoVioSdk.getUserId();
    }

    public String getLatestToken() {
        return PushPreferences.getPreferences(context).getToken(getPushType());
    }

    public CynoVioPushTenant getTenant() {
        return tenant;
    }

    public void setTenant(CynoVioPushTenant tenant) {
        this.tenant = tenant;
    }

    public FcmPushService getService() {
        return service;
    }

    public CynoVioPushAgreement getLatestAgreement() {
        return latestAgreement;
    }

    public CynoVioPushConfiguration getConfiguration() {
        return configuration;
    }

    public String getPushType() {
        return service.getPushType();
    }
}
