/*
 * Builds the strings that the engine plugins share: a domain under the plugin package, a bracketed
 * log prefix and prefixed messages. makeErrorMessage wraps an exception as a GamebaseException
 * reply with no data or extra data.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * Names, log messages and error replies of the engine plugins.
 */
public class GamebasePluginUtil {
    public static String tag = "GamebasePlugin";

    public static String makeDomain(String simpleName) {
        return "com.pridalio.android.gamebase.plugin." + simpleName;
    }

    /**
     * For "GamebasePlugin" this gives "[GamebasePlugin] ".
     */
    public static String makePrefix(String simpleName) {
        return "[" + simpleName + "] ";
    }

    public static String makeMessage(String prefix, String text) {
        return prefix + text;
    }

    public static NativeMessage makeErrorMessage(String scheme, int handle, int code, String domain, Exception e) {
        return new NativeMessage(scheme, handle, new GamebaseException(domain, code, e), null, null);
    }
}
