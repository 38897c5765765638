/*
 * Checks PreferencesUtil's encrypted store against the raw SharedPreferences file. A stored value
 * reads back, but neither its key nor its value appears in clear. Entries written with version 1
 * encryption move to version 2 when initialize runs. Before each test the singleton is cleared by
 * reflection, so initialize runs afresh.
 */
package com.pridalio.android.gamebase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2Kt;
import com.pridalio.android.gamebase.crypto.PreferenceEncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GamebasePreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Raw view of the com.pridalio.gamebase file, used to check what is actually written.
     */
    private final SharedPreferences stored = context.getSharedPreferences("com.pridalio.gamebase", Context.MODE_PRIVATE);

    /** PreferencesUtil keeps its first instance for the process: start each test from none. */
    @Before
    public void forgetPreferences() throws Exception {
        Field instance = PreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // instance is static, so the object passed to set is null.
        instance.set(null, null);
    }

    @Test
    public void encryptedValuesReadBackAndAreNotStoredInClear() {
        PreferencesUtil.initialize(context);
        PreferencesUtil.PreferencesValues.putString("terms_version", "1.2");

        assertEquals("1.2", PreferencesUtil.PreferencesValues.getString("terms_version", null));
        assertFalse(stored.contains("terms_version"));
        assertFalse(stored.getAll().containsValue("1.2"));
    }

    @Test
    public void version1EntriesMoveToVersion2() {
        // The version 1 key and value are both encrypted with a salt derived from the context.
        String salt = PreferenceEncryptUtilV2Kt.deriveSalt(context);
        PreferenceEncryptUtil v1 = new PreferenceEncryptUtil(context, salt);
        String v1Key = v1.encrypt("terms_version");
        // internal_report_configuration is written in clear, and after migration it must still
        // read as {} through PreferencesUtil.getString.
        stored.edit().putString(v1Key, v1.encrypt("1.2")).putString("internal_report_configuration", "{}").commit();

        PreferencesUtil.initialize(context);

        assertEquals("1.2", PreferencesUtil.PreferencesValues.getString("terms_version", null));
        assertFalse(stored.contains(v1Key));
        assertEquals("{}", PreferencesUtil.getString("internal_report_configuration", null));
        // After migration the store records version 2 under this key; -1 would mean no version was
        // written.
        assertEquals(2, PreferencesUtil.getInt("gamebase.base.preferences.version", -1));
    }
}
