/*
 * Checks how the display language picks localized strings: first from the built-in English and
 * Korean tables, then from strings loaded as raw JSON and from asset files.
 */
package com.pridalio.android.gamebase.ui;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private EngineHost host;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        host.startGateway();
        host.requestAsync("gamebase://initialize", GamebaseStateTest.CONFIGURATION);
    }

    @After
    public void stop() {
        // Resets the display language to en so that the change made by the test does not carry
        // over into later tests.
        Gamebase.setDisplayLanguageCode("en");
        host.close();
    }

    @Test
    public void displayLanguageChoosesTheStringsFromEachLoader() {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        assertEquals("en", Gamebase.getDisplayLanguageCode());
        assertEquals("Close", language.getLocalizedStringValue("common_close_button"));

        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        assertEquals("닫기", language.getLocalizedStringValue("common_close_button"));

        language.load(host.activity(), new Pair<>(GamebaseStringSourceType.RAW,
                "{\"en\":{\"test_greeting\":\"Hello\"},\"KO\":{\"test_farewell\":\"안녕히\"}}"));
        // Loading a file that does not exist must not throw, since the later loads and lookups
        // still have to succeed.
        language.load(host.activity(), new Pair<>(GamebaseStringSourceType.FILE, "no_such_strings.json"));
        language.load(host.activity(), new Pair<>(GamebaseStringSourceType.FILE, "game_strings.json"));
        assertEquals("시큐리티", language.getLocalizedStringValue("game_title"));
        // The raw JSON stores this string under KO, yet it is found while the language is ko, so
        // language keys match regardless of case.
        assertEquals("안녕히", language.getLocalizedStringValue("test_farewell"));
        // test_greeting exists only under en, so a ko lookup falls back to the English entry. A
        // key found nowhere comes back as the key itself.
        assertEquals("Hello", language.getLocalizedStringValue("test_greeting"));
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"));
    }
}
