package com.cynovio.android.launching;

import com.cynovio.android.http.DefaultHttpResponse;

/** The launching configuration server's answer. */
public class ConfigurationResponse extends DefaultHttpResponse {
}
