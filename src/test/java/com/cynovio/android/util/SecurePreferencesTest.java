/*
 * Checks SecurePreferences in a host activity. Values read back unchanged, the raw
 * SharedPreferences file named "secure" holds neither the key name nor the value text, and an
 * instance with a different key string cannot read them.
 */
package com.cynovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.host.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    @Test
    public void valuesAreStoredEncryptedUnderHashedKeys() {
        try (EngineHost host = EngineHost.start()) {
            Activity activity = host.activity();
            SecurePreferences preferences = new SecurePreferences(activity, "secure", "key-1");
            preferences.putString("token", "secret-value");
            preferences.putLong("count", 42L);

            assertEquals("secret-value", preferences.getString("token"));
            assertEquals(42L, preferences.getLong("count", 0));
            // getAll().toString() puts all stored keys and values into one string, so one contains
            // check covers both.
            String stored = activity.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().toString();
            assertFalse(stored.contains("token") || stored.contains("secret-value"));
            // Same file but "key-2" instead of "key-1": the token cannot be read and comes back
            // null.
            assertNull(new SecurePreferences(activity, "secure", "key-2").getString("token"));
        }
    }
}
