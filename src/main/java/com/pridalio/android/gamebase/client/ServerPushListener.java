package com.pridalio.android.gamebase.client;

/** Hears the frames the server sends on its own, not as a reply. */
public interface ServerPushListener {
    void onPush(GamebaseResponse response);
}
