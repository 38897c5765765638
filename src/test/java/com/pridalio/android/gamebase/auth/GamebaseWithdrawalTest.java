/*
 * Checks withdrawal through engine messages from the host that AuthTestBase provides. A withdrawn
 * guest is logged out, and the next guest login gets a different user id, both for withdraw and
 * for withdrawImmediately. A temporary withdrawal can be requested once and cancelled once, and
 * each repeat is refused with an error code.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.Gamebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseWithdrawalTest extends AuthTestBase {
    @Test
    public void withdrawnMembersAreGone() {
        initialize();
        String first = userId(loginAsGuest());
        assertNull(error(host.requestAsync("gamebase://withdraw", "")));
        // Withdrawal also ends the login, so no user id remains until the next login.
        assertNull(Gamebase.getUserID());
        String second = userId(loginAsGuest());
        assertNotEquals(first, second);
        assertNull(error(host.requestAsync("gamebase://withdrawImmediately", "")));
        assertNotEquals(second, userId(loginAsGuest()));
    }

    @Test
    public void temporaryWithdrawalIsRequestedAndCancelledOnce() {
        initialize();
        loginAsGuest();
        // gracePeriodDate is compared with System.currentTimeMillis, so it is in epoch
        // milliseconds and must lie in the future.
        long gracePeriodDate = data(host.requestAsync("gamebase://requestTemporaryWithdrawal", "")).get("gracePeriodDate").getAsLong();
        assertTrue(gracePeriodDate > System.currentTimeMillis());
        // A second request while one is pending is refused with code 3602.
        assertEquals(3602, error(host.requestAsync("gamebase://requestTemporaryWithdrawal", "")).get("code").getAsInt());
        assertNull(error(host.requestAsync("gamebase://cancelTemporaryWithdrawal", "")));
        assertEquals(3603, error(host.requestAsync("gamebase://cancelTemporaryWithdrawal", "")).get("code").getAsInt());
    }
}
