/*
 * Shared setup for the push tests. start brings up the host and the server, and writes the
 * server's URL into the app's meta-data under the push server URL key. It then resets the FCM
 * token, sets the user and initializes push with a fixed app key, keeping the instance in push.
 * stop must follow each start. await turns callback APIs into blocking calls.
 */
package com.cynovio.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.standin.PushServerStandIn;
import com.pridalio.android.gamebase.host.EngineHost;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Starts the program and the push server stand-in, points the SDK at it and initializes push. */
abstract class PushTestSupport {
    EngineHost host;
    PushServerStandIn server;
    CynoVioPushInstance push;

    void start(String userId) throws Exception {
        host = EngineHost.start();
        server = new PushServerStandIn();
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh package info may have no meta-data, so a Bundle is created before putString.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.cynovio.sdk.push.serverUrl", server.url());
        // Resets the token so that each test begins without one from an earlier test.
        FcmPushService.onNewToken(null);
        CynoVioSdk.setUserId(userId);
        CynoVioPush.initialize(host.activity(), new CynoVioPushConfiguration("push-app-key", null, ServiceZone.REAL));
        push = CynoVioPush.getInstance();
    }

    void stop() {
        server.stop();
        host.close();
    }

    /** Runs call with a setter for its answer and waits (running the main looper) for that answer. */
    <T> T await(Consumer<AtomicReference<T>> call) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer);
        long end = System.currentTimeMillis() + 10_000;
        // A null answer means still waiting, so a callback that sets null cannot end the wait
        // early and runs into the 10 second limit.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            host.idle();
            Thread.sleep(10);
        }
        if (answer.get() == null) {
            throw new AssertionError("no answer within 10 s");
        }
        return answer.get();
    }
}
