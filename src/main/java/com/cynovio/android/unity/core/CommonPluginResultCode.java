package com.cynovio.android.unity.core;

/** Result codes of the Unity plug-in's failed answers. */
public enum CommonPluginResultCode {
    INVALID_PARAMETER(1),
    PLUGIN_INTERNAL_ERROR(2),
    UNSUPPORTED_ACTION(3);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
