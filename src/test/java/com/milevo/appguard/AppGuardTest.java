/*
 * Checks AppGuard's static hooks from a started game activity, with each test opening and closing
 * its own EngineHost through try-with-resources. The tests cover the time check and timer, the
 * device line handed on for logging, the package data directory, gis on the app's own package file
 * and on a plain text file, and the screen string from gsr.
 */
package com.milevo.appguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pridalio.android.gamebase.host.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** The game calls AppGuard's hooks once its activity has started. */
@RunWith(RobolectricTestRunner.class)
public class AppGuardTest {

    @Test
    public void timeCheckAndTimerGoNoFurtherWithoutTheNativeCheck() {
        try (EngineHost host = EngineHost.start()) {
            // Both hooks run in the order the game calls them, and sizeLimit is still 10
            // afterwards.
            AppGuard.timeCheck(host.activity().getApplication());
            AppGuard.checkTimer();
            assertEquals(10, AppGuard.sizeLimit); // set to 32 only once the native state is 5
        }
    }

    @Test
    public void extraInfoHandsTheDeviceInfoToTheNativeHelper() {
        try (EngineHost host = EngineHost.start()) {
            AppGuard.getExtraInfo(host.activity());
            // The logged message joins a fixed prefix with manufacturer, model and release,
            // separated by single spaces. It is read as the first entry logged under tag D.
            assertEquals("iI1l 2 " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE,
                    ShadowLog.getLogsForTag("D").get(0).msg);
        }
    }

    @Test
    public void packageDirIsTheAppsDataDir() {
        try (EngineHost host = EngineHost.start()) {
            Activity activity = host.activity();
            assertEquals(activity.getApplicationInfo().dataDir, AppGuard.getPackageDir(activity.getApplication()));
        }
    }

    @Test
    public void ownApkHasNoCertificateUnderTheEntryAsWritten() {
        try (EngineHost host = EngineHost.start()) {
            // the entry's name is hidden ("" as written): the app's own apk opens, the entry isn't there
            assertNull(AppGuard.gis(host.activity().getPackageCodePath()));
        }
    }

    @Test
    public void gisOnAFileThatIsNoApkAnswersNull() throws Exception {
        try (EngineHost host = EngineHost.start()) {
            // A temp file holding plain text; gis answers null for it without an exception
            // reaching the test.
            File text = File.createTempFile("not-an-apk", ".txt");
            text.deleteOnExit();
            Files.writeString(text.toPath(), "plain text");
            assertNull(AppGuard.gis(text.getPath()));
        }
    }

    @Test
    public void screenResolutionIsWidthThenHeight() {
        try (EngineHost host = EngineHost.start()) {
            DisplayMetrics metrics = host.activity().getResources().getDisplayMetrics();
            // Width and height are joined with no separator, e.g. 320 and 470 give "320470".
            assertEquals(metrics.widthPixels + "" + metrics.heightPixels, AppGuard.gsr(host.activity()));
        }
    }
}
