package com.pridalio.android.paycologin.auth;

import android.content.Context;

/** The redirect paths under the "paycoauth" host that bring a Custom Tab back to the SDK. */
public enum CustomTabsCallbackType {
    LOGIN("/login"), TERMS("/terms");

    private final String path;

    CustomTabsCallbackType(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static CustomTabsCallbackType findCallbackTypeByPath(Context context, String path) {
        for (CustomTabsCallbackType type : values()) {
            if (type.path.equals(path)) {
                return type;
            }
        }
        return null;
    }
}
