/*
 * Looks up a string resource in the language set by a LangType rather than the device's, by
 * creating a context from a copied configuration that carries that locale.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.res.Configuration;

import com.pridalio.android.paycologin.LangType;

public class AuthLocaleUtils {
    /** The string in the SDK's language, whatever the device's language is. */
    public static String getStringLocaleLang(Context context, LangType langType, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(langType.getLocale());
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
