/*
 * Tests account mappings, which add IdP credentials to the logged-in member, list them and remove
 * them. It also tests the conflict case, where a credential already mapped to another member gives
 * a forcing-mapping ticket. That ticket is then used either to map the credential forcibly or to
 * switch login to the mapped member. Every test starts with initialize, directly or through
 * conflictTicket.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseMappingTest extends AuthTestBase {
    /**
     * The credential every test maps; reusing it from a second member is what produces the
     * conflict.
     */
    private static final String NAVER = "{\"provider_name\":\"naver\",\"access_token\":\"n-1\"}";

    private JsonObject addMapping(String credential) {
        return host.requestAsync("gamebase://addMappingWithCredentialInfo", credential);
    }

    /** A guest maps naver; a second member tries to map the same account: the ticket it gets. */
    private String conflictTicket() {
        initialize();
        loginAsGuest();
        data(addMapping(NAVER));
        host.requestAsync("gamebase://logout", "");
        // Logging in with google after the logout makes a second member, who then tries to map the
        // naver account already held by the guest.
        data(host.requestAsync("gamebase://loginWithCredentialInfo", "{\"provider_name\":\"google\",\"access_token\":\"g-1\"}"));
        JsonObject error = error(addMapping(NAVER));
        assertEquals(3302, error.get("code").getAsInt());
        // The refusal is code 3302. The ticket comes back as a JSON string in the error's extras,
        // and callers parse it for forcingMappingKey or mappedUserId.
        return error.getAsJsonObject("extras").get("forcingMappingTicket").getAsString();
    }

    @Test
    public void mappingsAreAddedListedAndRemoved() {
        initialize();
        loginAsGuest();
        data(addMapping(NAVER));
        // The list names providers in the order they were mapped: guest first, then naver.
        assertEquals("[\"guest\",\"naver\"]", host.requestSync("gamebase://getAuthMappingList", null));
        assertNull(error(host.requestAsync("gamebase://removeMapping", "{\"providerName\":\"naver\"}")));
        assertEquals("[\"guest\"]", host.requestSync("gamebase://getAuthMappingList", null));
        // With naver gone, guest is the last remaining provider; removing it is refused with 3402.
        // With a second mapping still present, the refusal is 3403, as in
        // theIdPLoggedInWithIsNotRemoved.
        assertEquals(3402, error(host.requestAsync("gamebase://removeMapping", "{\"providerName\":\"guest\"}")).get("code").getAsInt());
    }

    @Test
    public void anIdPTokenTheIdPDoesNotKnowFailsTheMappingAndKeepsTheLogin() {
        initialize();
        loginAsGuest();
        assertEquals(3301, error(addMapping("{\"provider_name\":\"facebook\",\"access_token\":\"fb-never-issued\"}"))
                .get("code").getAsInt());
        // The failed facebook mapping (3301) left the guest logged in, so mapping naver still
        // succeeds.
        data(addMapping(NAVER));
    }

    @Test
    public void theIdPLoggedInWithIsNotRemoved() {
        initialize();
        loginAsGuest();
        data(addMapping(NAVER));
        assertEquals(3403, error(host.requestAsync("gamebase://removeMapping", "{\"providerName\":\"guest\"}")).get("code").getAsInt());
        assertEquals("[\"guest\",\"naver\"]", host.requestSync("gamebase://getAuthMappingList", null));
    }

    @Test
    public void anIdPNotMappedIsNotRemoved() {
        initialize();
        loginAsGuest();
        data(addMapping(NAVER));
        // payco was never mapped to this member, so its removal is refused with 3401.
        assertEquals(3401, error(host.requestAsync("gamebase://removeMapping", "{\"providerName\":\"payco\"}")).get("code").getAsInt());
    }

    @Test
    public void aMappingIsAddedForciblyWithTheTicketsKey() {
        String ticket = conflictTicket();
        String key = JsonParser.parseString(ticket).getAsJsonObject().get("forcingMappingKey").getAsString();
        // The request wraps the credential together with the key taken from the ticket. Afterwards
        // the google member holds both providers, and the logged-in user matches the returned
        // token.
        JsonObject token = data(host.requestAsync("gamebase://addMappingForciblyWithCredentialInfo",
                "{\"credentialInfo\":" + NAVER + ",\"forcingMappingKey\":\"" + key + "\"}"));
        assertEquals("[\"google\",\"naver\"]", host.requestSync("gamebase://getAuthMappingList", null));
        assertEquals(userId(token), com.pridalio.android.gamebase.Gamebase.getUserID());
        // Reusing the same ticket after the forced mapping is refused with 3311.
        assertEquals(3311, error(host.requestAsync("gamebase://addMappingForciblyWithForcingMappingTicket", ticket))
                .get("code").getAsInt());
    }

    @Test
    public void changeLoginWithTheTicketLogsInAsTheMappedMember() {
        String ticket = conflictTicket();
        String mappedUserId = JsonParser.parseString(ticket).getAsJsonObject().get("mappedUserId").getAsString();
        // The ticket JSON is sent as it is, and the login switches to mappedUserId, the member
        // that already held naver.
        JsonObject token = data(host.requestAsync("gamebase://changeLoginWithForcingMappingTicket", ticket));
        assertEquals(mappedUserId, userId(token));
    }

    @Test
    public void mappingWhileLoggedOutIsNotLoggedIn() {
        initialize();
        // Mapping while logged out is refused with code 2.
        assertEquals(2, error(addMapping(NAVER)).get("code").getAsInt());
    }
}
