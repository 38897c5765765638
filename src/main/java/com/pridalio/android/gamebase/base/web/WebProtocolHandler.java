package com.pridalio.android.gamebase.base.web;

import com.google.gson.Gson;

import java.io.Serializable;

/** Answers a page's scheme://name request with data, as JSON handed to the page's callback. */
public class WebProtocolHandler implements Serializable {
    private String scheme;
    private String name;
    private String json;

    public void setProtocol(String scheme, String name, Object data) {
        this.scheme = scheme;
        this.name = name;
        this.json = new Gson().toJson(data);
    }

    /** The script that gives the page its data, or null when url is not this protocol. */
    public String answer(String url) {
        return (scheme + "://" + name).equals(url) ? "window." + name + "Callback(" + json + ")" : null;
    }
}
