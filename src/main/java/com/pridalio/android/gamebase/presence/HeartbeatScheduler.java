/*
 * Runs on the main looper. start queues the first beat one period later, and each beat reschedules
 * itself whether or not anyone is logged in, so only stop ends the chain. A beat sends a presence
 * request over the web socket only when the core's auth has a user id, and failed responses become
 * a GamebaseException that is handled back on the main thread.
 */
package com.pridalio.android.gamebase.presence;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLogoutManager;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.GamebaseAuth;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.build.ObserverManager;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Sends the presence heartbeat once every period while a user is logged in. An invalid token ends
 * the login (forced logout, 3011); an invalid or banned member goes to the observers.
 */
public class HeartbeatScheduler {
    /**
     * 2 × 60 × 1000 = 120000 ms, which is two minutes between beats.
     */
    public static final long PERIOD_MILLIS = 2 * 60 * 1000L;
    private static final String DOMAIN = "com.pridalio.android.gamebase.presence.HeartbeatScheduler";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            GamebaseAuth auth = GamebaseCore.getInstance().getAuth();
            if (auth != null && auth.getUserID() != null) {
                send(auth);
            }
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    public void start() {
        stop();
        handler.postDelayed(beat, PERIOD_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(beat);
    }

    private void send(GamebaseAuth auth) {
        PresenceHeartbeatRequest request = new PresenceHeartbeatRequest(auth.getUserID(), auth.getAccessToken(),
                auth.getLastLoggedInProvider(), auth.getThirdIdPCode());
        GamebaseWebSocket.getInstance().request(request, (transport, response, exception) -> {
            // A null response is ignored like a success, so it neither logs the user out nor
            // notifies the observers.
            if (response == null || response.isSuccess()) {
                return;
            }
            GamebaseException error = response.toGamebaseException(DOMAIN, PresenceHeartbeatRequest.HEARTBEAT_TYPE);
            // Posted to the main handler, so the logout and the observer notice run on the main
            // thread whatever thread the socket callback uses.
            handler.post(() -> {
                if (error.getCode() == GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN) {
                    GamebaseLogoutManager.reportHeartbeatFailure(response);
                } else if (error.getCode() == GamebaseError.INVALID_MEMBER || error.getCode() == GamebaseError.BANNED_MEMBER) {
                    ObserverManager.INSTANCE.notifyData(new ObserverData("heartbeat", error.getCode(), error.getMessage()));
                }
            });
        });
    }
}
