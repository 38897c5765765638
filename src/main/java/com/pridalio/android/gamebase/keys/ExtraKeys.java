/*
 * Shared string key names, so each of these four values is stored and looked up under one
 * spelling.
 */
package com.pridalio.android.gamebase.keys;

public class ExtraKeys {

    public static final String appKeyName = "appKey";
    public static final String uidName = "uid";
    public static final String activityName = "activity";
    public static final String analyticsUrlName = "analytics_url";
}
