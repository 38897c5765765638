package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.localization.LocalizedStringContainer;
import com.pridalio.android.gamebase.strings.LocalizedStringContainerImpl;
import com.pridalio.android.gamebase.strings.StringLoaderFactory;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Pair;

/**
 * The display language and the SDK's texts in it: strings JSON ({lang: {key: value}}) from the
 * SDK's asset, merged with any the game adds (a later source wins). A key missing in the display
 * language falls back to English, then to the key itself.
 */
public class GamebaseLanguage {
    private static final String TAG = "GamebaseLanguage";
    /** The SDK's own strings, shipped as an asset. */
    public static final String SDK_STRINGS_ASSET = "Gamebase/localizedstring.json";
    private static final String FALLBACK_LANGUAGE = "en";

    private LocalizedStringContainerImpl container = new LocalizedStringContainerImpl();
    private String displayLanguageCode;

    /** Adds the strings read from source (its type and its target: file name, text, asset path or URL). */
    public synchronized void load(Context context, Pair<GamebaseStringSourceType, String> source) {
        String text = StringLoaderFactory.Companion.createFromPair(source).load(context, source.getSecond(), true);
        if (text == null) {
            Logger.w(TAG, "No localized strings from " + source);
            return;
        }
        container = new LocalizedStringContainerImpl(Arrays.asList(container, new LocalizedStringContainerImpl(text)));
    }

    public synchronized LocalizedStringContainer getLocalizedStringContainer() {
        return container;
    }

    /** The code set last, else the device's language when there are strings for it, else English. */
    public synchronized String getDisplayLanguageCode() {
        if (displayLanguageCode != null) {
            return displayLanguageCode;
        }
        String device = Locale.getDefault().getLanguage();
        return container.hasLanguage(device) ? device : FALLBACK_LANGUAGE;
    }

    public synchronized void setDisplayLanguageCode(String displayLanguageCode) {
        this.displayLanguageCode = displayLanguageCode;
    }

    public synchronized String getLocalizedStringValue(String key) {
        String value = container.getLanguage(getDisplayLanguageCode()).getLocalizedString(key);
        if (value.isEmpty()) {
            value = container.getLanguage(FALLBACK_LANGUAGE).getLocalizedString(key);
        }
        return value.isEmpty() ? key : value;
    }
}
