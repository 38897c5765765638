package com.cynovio.android.logger;

/** Version of the collector's log format. */
public enum ApiVersion {
    V2("v2");

    private final String value;

    ApiVersion(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
