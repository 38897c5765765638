/*
 * Checks push behaviour at its edges: before a successful initialize, with missing parameters,
 * after logout, under the manifest's notify rules and with options saved earlier. shownAfter sends
 * one data message holding a title plus each given key set to "1" and returns how many
 * notifications the system holds at that point, so within one test the count includes those from
 * earlier calls.
 */
package com.pridalio.android.gamebase.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushTestSupport {
    private int shownAfter(String... keys) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.example").addData("title", "Hi");
        for (String key : keys) {
            message.addData(key, "1");
        }
        messagingService().onMessageReceived(message.build());
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void beforeInitializePushAnswersNotInitializedAndHasNoOptions() {
        // A failing launching handler leaves initialize unfinished; the push schemes then answer
        // code 1 and getNotificationOptions answers an empty string.
        gateway.on("launching", "getLaunching", (header, parameter) -> {
            throw new IllegalStateException("launching is down");
        });
        host.requestAsync("gamebase://initialize", "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");

        assertEquals(1, errorCode(host.requestAsync("gamebase://registerPush", AGREEMENT)));
        assertEquals(1, errorCode(host.requestAsync("gamebase://queryTokenInfo", null)));
        assertEquals("", host.requestSync("gamebase://getNotificationOptions", null));
    }

    @Test
    public void aMissingConfigurationOrOptionsIsAnInvalidParameterAndLoggedOutIsNotLoggedIn() {
        initialize();
        // Code 3 when the agreement or the options are missing; after logout the same valid
        // registration answers code 2.
        assertEquals(3, errorCode(host.requestAsync("gamebase://registerPush", null)));
        assertEquals(3, errorCode(registerWithOptions(null)));
        host.requestAsync("gamebase://logout", null);
        assertEquals(2, errorCode(host.requestAsync("gamebase://registerPush", AGREEMENT)));
    }

    @Test
    public void theManifestsMandatoryAndBlacklistKeysFilterMessages() throws Exception {
        // Robolectric's package info is changed in place, so the receiver reads these rules from
        // the application meta-data.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.gamebase.sdk.push.receiver.notify_rule_mandatory", "campaign");
        metaData.putString("com.gamebase.sdk.push.receiver.notify_rule_blacklist", "silent,test");

        // With campaign mandatory and silent and test blacklisted: no keys shows nothing, campaign
        // with test is still blocked, and campaign alone shows one.
        assertEquals(0, shownAfter());
        assertEquals(0, shownAfter("campaign", "test"));
        assertEquals(1, shownAfter("campaign"));
    }

    @Test
    public void optionsSavedByAnEarlierRunKeepForegroundMessagesHidden() throws Exception {
        // Options with foregroundEnabled false are saved before the providers start, the way an
        // earlier run would have left them.
        PreferencesUtil.initialize(app);
        PreferencesUtil.putString("gamebase.push.notification.options", "{\"foregroundEnabled\":false}");
        startProviders();

        // Robolectric's process is in the foreground.
        assertEquals(0, shownAfter());
    }
}
