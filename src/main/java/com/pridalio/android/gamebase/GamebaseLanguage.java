package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.localization.LocalizedStringContainer;

/** The display language's strings. No strings are loaded yet (language settings: issue 18). */
public class GamebaseLanguage {
    public LocalizedStringContainer getLocalizedStringContainer() {
        return null;
    }
}
