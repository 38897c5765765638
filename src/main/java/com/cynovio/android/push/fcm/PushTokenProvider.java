package com.cynovio.android.push.fcm;

import java.util.concurrent.Executor;

/** Asks a push provider for its token; the answer comes on the executor. */
interface PushTokenProvider {
    void requestToken(Executor executor, TokenCallback callback);
}
