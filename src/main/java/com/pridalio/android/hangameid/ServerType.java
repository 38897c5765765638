package com.pridalio.android.hangameid;

/**
 * The server type to set for SDK usage<br>
 * Use {@link #ALPHA} for development and QA test purpose<br>
 * Use {@link #REAL} for release or production
 */
public enum ServerType {
    /**
     * Alpha server for development and QA test
     */
    ALPHA("alpha-"),
    /**
     * Production/release server
     */
    REAL("");

    /**
     * This is "alpha-" for ALPHA and empty for REAL, never null.
     */
    private String urlPrefix;

    ServerType(String prefix) {
        urlPrefix = prefix;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }
}
