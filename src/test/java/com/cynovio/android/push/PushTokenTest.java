/*
 * Tests token registration against the server. register calls registerToken with an optional
 * agreement and returns the result and the info as a pair. query goes to the server directly
 * through PushApiManager to read the record stored for this device ID and token. The tests cover
 * three cases. A token delivered through the messaging service is stored under "FCM" and
 * registered with the user and the agreement. Without a token or a FirebaseApp, registration gives
 * code 101 and no latest token. A null agreement and user are filled from the stored record, and a
 * tenant registers the token with a "#tenant=" suffix.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushApiManager;
import com.cynovio.android.push.api.QueryTokenRequest;
import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.internal.PushPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import deviceid.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends PushTestSupport {
    @Before
    public void setUp() throws Exception {
        start("user-1");
    }

    @After
    public void tearDown() {
        stop();
    }

    private Object[] register(CynoVioPushAgreement agreement) throws InterruptedException {
        // The result and the info go into one array, so await sees a non-null answer even when
        // info is null.
        return this.<Object[]>await(answer -> push.registerToken(agreement, (result, info) -> answer.set(new Object[]{result, info})));
    }

    private TokenInfo query(String token) throws InterruptedException {
        // Queries with the same app key that start gave to CynoVioPush.
        Object[] answer = this.<Object[]>await(a -> new PushApiManager(host.activity(), null).queryToken("push-app-key",
                new QueryTokenRequest(DeviceIdHelper.getDeviceId(host.activity()), token, null), new PushApiCallback<TokenInfo>() {
                    @Override
                    public void onSuccess(TokenInfo value) {
                        a.set(new Object[]{value});
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        a.set(new Object[]{error});
                    }
                }));
        // On failure answer[0] holds the exception instead of a TokenInfo.
        return (TokenInfo) answer[0];
    }

    @Test
    public void registersTheProvidersTokenAndQueriesItBack() throws Exception {
        // FCM hands its token to the messaging service, as it does on a device.
        Robolectric.setupService(CynoVioPushMessageReceiver.class).onNewToken("fcm-token-1");

        Object[] answer = register(new CynoVioPushAgreement(true, true, false));

        assertTrue(answer[0].toString(), ((PushResult) answer[0]).isSuccess());
        // The provider's token is kept in the push preferences under "FCM".
        assertEquals("fcm-token-1", PushPreferences.getPreferences(host.activity()).getToken("FCM"));
        TokenInfo stored = query("fcm-token-1");
        assertEquals("user-1", stored.getUserId());
        assertEquals(DeviceIdHelper.getDeviceId(host.activity()), stored.getDeviceId());
        assertTrue(stored.getAgreement().allowAdvertisements());
    }

    @Test
    public void aFailedProviderRequestIsReported() throws Exception {
        // No FirebaseApp here: FirebaseMessaging cannot answer.
        PushResult result = (PushResult) register(null)[0];

        // 101 is the code reported when the provider request fails.
        assertEquals(101, result.getCode());
        assertEquals(null, push.getLatestToken());
    }

    @Test
    public void missingUserAndAgreementComeFromTheStoredTokenThenTheTenantSuffixIsKept() throws Exception {
        // The token is set on FcmPushService directly, without going through the messaging
        // service.
        FcmPushService.onNewToken("fcm-token-2");
        register(new CynoVioPushAgreement(true, true, true));

        // Another run with no caller agreement and no user ID: both come from the server's record.
        com.cynovio.android.CynoVioSdk.setUserId(null);
        assertTrue(((PushResult) register(null)[0]).isSuccess());
        TokenInfo stored = query("fcm-token-2");
        assertEquals("user-1", stored.getUserId());
        assertTrue(stored.getAgreement().allowNightAdvertisements());

        // Under a tenant the token is registered with its suffix and the tenant's user.
        push.setTenant(new CynoVioPushTenant("t1", "tenant-user"));
        assertTrue(((PushResult) register(null)[0]).isSuccess());
        // The tenant's token is stored as the provider token plus "#tenant=t1", under the tenant's
        // user instead of user-1.
        assertEquals("tenant-user", query("fcm-token-2#tenant=t1").getUserId());
    }
}
