/*
 * Tests the user tag flow against the server once a token is registered. setUp starts with user-1,
 * gives the FCM service a token and waits for registerToken before any tag call. tags() runs one
 * UserTagFlow and turns its callback into a "code tags" string. The tags are sorted through a
 * TreeSet so that set order cannot change the text; for example, SET a, b gives "0 [a, b]". Code 0
 * is success, 102 means no usable user, and 106 is an empty tag or a lowercase action.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.flow.UserTagFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTagTest extends PushTestSupport {
    @Before
    public void setUp() throws Exception {
        start("user-1");
        // The token must exist before registerToken, which runs with a null agreement.
        FcmPushService.onNewToken("fcm-token");
        this.<PushResult>await(a -> push.registerToken(null, (result, info) -> a.set(result)));
    }

    @After
    public void tearDown() {
        stop();
    }

    /** Runs one tag action: "code tags" (tags sorted, or null). */
    private String tags(String action, String... tags) throws InterruptedException {
        // With no tags the request is null rather than an empty set; SET with a null request
        // clears the tags.
        Set<String> request = tags.length == 0 ? null : new HashSet<>(Arrays.asList(tags));
        return this.<String>await(a -> new UserTagFlow(host.activity(), push, action, request,
                (result, value) -> a.set(result.getCode() + " " + (value == null ? null : new java.util.TreeSet<>(value)))).execute());
    }

    @Test
    public void getSetAddRemoveAndRemoveAll() throws Exception {
        assertEquals("0 []", tags("GET"));
        assertEquals("0 [a, b]", tags("SET", "a", "b"));
        // ADD answers with the whole resulting set, not just the added tag: [a, b] plus c gives
        // [a, b, c].
        assertEquals("0 [a, b, c]", tags("ADD", "c"));
        assertEquals("0 [a, c]", tags("REMOVE", "b"));
        assertEquals("0 [a, c]", tags("GET"));
        // SET replaces the tags outright: [a, c] becomes [d].
        assertEquals("0 [d]", tags("SET", "d"));
        assertEquals("0 []", tags("REMOVE_ALL"));
        assertEquals("0 []", tags("GET"));
    }

    @Test
    public void withoutUserIdNothingIsSent() throws Exception {
        CynoVioSdk.setUserId(null);
        // With no user ID the flow answers 102 with a null value.
        assertEquals("102 null", tags("ADD", "a"));
    }

    @Test
    public void serverAndActionErrorsAreMapped() throws Exception {
        CynoVioSdk.setUserId("unknown-user");
        assertEquals("102 null", tags("GET"));
        CynoVioSdk.setUserId("user-1");
        assertEquals("106 null", tags("ADD", ""));
        // The action name is matched as given, so "add" in lower case is rejected like an empty
        // tag.
        assertEquals("106 null", tags("add", "a"));
        // SET with no tags clears them.
        tags("ADD", "x");
        assertEquals("0 []", tags("SET"));
        assertEquals("0 []", tags("GET"));
    }
}
