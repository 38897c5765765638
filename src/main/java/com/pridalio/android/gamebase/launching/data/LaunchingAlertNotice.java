package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** A notice the launching server asks to show at start: title, message and an optional detail page. */
public class LaunchingAlertNotice extends ValueObject {
    private String title;
    private String message;
    private String url;

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getUrl() { return url; }
}
