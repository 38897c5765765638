/*
 * Tests transfer accounts. A guest member issues an account, queries it and renews its password,
 * then logs in with it after a logout and PreferencesUtil.clearAll, which act like a fresh
 * install. The first test checks renewal and its refusals; the second checks that a transfer login
 * is kept as the last login.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseTransferAccountTest extends AuthTestBase {
    @Test
    public void anIssuedAccountIsQueriedRenewedAndLogsInOnAFreshInstall() {
        initialize();
        String userId = userId(loginAsGuest());
        JsonObject issued = data(host.requestAsync("gamebase://issueTransferAccount", ""));
        String accountId = issued.get("accountId").getAsString();
        assertEquals(accountId, data(host.requestAsync("gamebase://queryTransferAccount", "")).get("accountId").getAsString());
        JsonObject renewed = data(host.requestAsync("gamebase://renewTransferAccount",
                "{\"renewalModeType\":\"MANUAL\",\"renewalTargetType\":0,\"accountPassword\":\"new-pass1\"}"));
        assertEquals("new-pass1", renewed.get("accountPassword").getAsString());
        // A password with a space is refused with code 3, and a lowercase renewalModeType with
        // code 4.
        assertEquals(3, error(host.requestAsync("gamebase://renewTransferAccount",
                "{\"renewalModeType\":\"MANUAL\",\"renewalTargetType\":0,\"accountPassword\":\"no spaces\"}")).get("code").getAsInt());
        assertEquals(4, error(host.requestAsync("gamebase://renewTransferAccount",
                "{\"renewalModeType\":\"manual\",\"renewalTargetType\":0,\"accountPassword\":\"new-pass2\"}")).get("code").getAsInt());

        host.requestAsync("gamebase://logout", "");
        // Clearing all preferences drops the stored login state, so the transfer login that
        // follows starts as on a fresh install.
        PreferencesUtil.clearAll();
        String transferLogin = "{\"accountId\":\"" + accountId + "\",\"accountPassword\":\"%s\"}";
        // After renewal, the originally issued password no longer works and is refused with 3043.
        assertEquals(3043, error(host.requestAsync("gamebase://transferAccountWithIdPLogin",
                String.format(transferLogin, issued.get("accountPassword").getAsString()))).get("code").getAsInt());
        JsonObject token = data(host.requestAsync("gamebase://transferAccountWithIdPLogin", String.format(transferLogin, "new-pass1")));
        assertEquals(userId, userId(token));
        // Confirms the issued password differed from new-pass1; otherwise the 3043 refusal above
        // would prove nothing.
        assertNotEquals(issued.get("accountPassword").getAsString(), "new-pass1");
    }

    @Test
    public void aTransferLoginIsKeptAsTheLastLogin() {
        initialize();
        String userId = userId(loginAsGuest());
        JsonObject issued = data(host.requestAsync("gamebase://issueTransferAccount", ""));
        host.requestAsync("gamebase://logout", "");
        PreferencesUtil.clearAll();
        data(host.requestAsync("gamebase://transferAccountWithIdPLogin", "{\"accountId\":\"" + issued.get("accountId").getAsString()
                + "\",\"accountPassword\":\"" + issued.get("accountPassword").getAsString() + "\"}"));
        host.requestAsync("gamebase://logout", "");
        // Preferences were cleared before the transfer login, so the last provider used here comes
        // from that transfer login, and it yields the same member.
        assertEquals(userId, userId(data(host.requestAsync("gamebase://loginForLastLoggedInProvider", ""))));
    }
}
