/*
 * Keeps a cached LaunchingInfo fresh by combining one-off fetches through LaunchingClient with
 * periodic status checks from a LaunchingScheduler, which reports back to this object as its
 * listener. start fetches the full info if none is cached, otherwise checks the status, and in
 * both cases then starts the scheduler. Whenever a fetched status code differs from the cached
 * info's code, the full info is fetched again and the status listener is told afterwards.
 * Successful fetches replace the cache, stamp the update time used by isExpired, and notify the
 * info listener.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingScheduler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListener;

public class LaunchingManager implements LaunchingStatusUpdateListener {
    private final LaunchingClient client = new LaunchingClient();

    private final LaunchingStatusUpdateListener listener;
    private final LaunchingInfoListener infoListener;

    private final long cacheDurationMillis;
    /**
     * Wall-clock millis of the last successful info fetch or status check; 0 after invalidate.
     */
    private long lastUpdateTime;
    private LaunchingInfo launchingInfo;
    private final LaunchingScheduler scheduler;

    public LaunchingManager(long checkPeriodMillis,
                            long cacheDurationMillis,
                            LaunchingStatusUpdateListener listener,
                            LaunchingInfoListener infoListener) {
        // The scheduler shares this client, so a provider set through setProvider applies to it
        // too; registering this object sends its updates to onUpdate.
        scheduler = new LaunchingScheduler(client, checkPeriodMillis);
        scheduler.setListener(this);

        this.cacheDurationMillis = cacheDurationMillis;
        this.listener = listener;
        this.infoListener = infoListener;
    }

    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        scheduler.stop();
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    /**
     * Example: with a 60000 ms duration, an update 60001 ms ago is expired but one 60000 ms ago is
     * not, because the comparison is strict.
     */
    public boolean isExpired() {
        if (launchingInfo == null) {
            return true;
        }

        long timePassed = System.currentTimeMillis() - lastUpdateTime;
        return timePassed > cacheDurationMillis;
    }

    public void invalidate() {
        // Zeroing the timestamp makes the elapsed time equal the current epoch millis, so
        // isExpired returns true for any realistic cache duration while the cached info stays
        // available.
        lastUpdateTime = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }


    @Override
    public void onUpdate(final LaunchingStatus launchingStatus) {
        // Updates that arrive before the first info fetch are dropped, since handleLaunchingStatus
        // needs a cached status to compare against.
        if (launchingInfo == null) {
            return;
        }
        handleLaunchingStatus(launchingStatus);
    }


    public void refreshLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");

        client.getLaunching(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                // Only a successful fetch replaces the cache; on failure the old info stays, yet
                // the caller still gets the result and exception.
                if (exception == null) {
                    applyLaunchingInfo(launchingInfo);
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, exception);
                }
            }
        });
    }

    public void start(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");

        /**
         * Launching API 호출 후 Launching Status를 체크한다.
         * 1) 최초 호출 - Launching API 호출
         */
        GamebaseDataCallback<LaunchingInfo> startCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Launching API 호출 성공 여부와 실패시 Exception 사용자에게 전달
                // LaunchingInfo를 얻었기 때문에 TC Scheduler를 전달받은 주기로 시작한다.
                scheduler.start();
                // The scheduler is started before the caller hears back, whether or not the
                // request succeeded.
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        if (launchingInfo == null) {
            refreshLaunchingInfo(startCallback);
        } else {
            // With info cached, only the status is checked; the caller then receives the cached
            // info together with any error from the status request.
            requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    // Launching Status API 호출 성공 여부와 실패시 Exception 사용자에게 전달
                    // LaunchingInfo가 null이 아니기 때문에 TC Scheduler를 전달받은 주기로 시작한다.
                    startCallback.onCallback(launchingInfo, exception);

                }
            });
        }
    }

    private void handleLaunchingStatus(final LaunchingStatus launchingStatus) {
        Logger.d("LaunchingManager", "onGetLaunchingStatus()");

        // 기존에 가지고 있던 상태와 가져온 상태 비교
        int previousLaunchingStatusCode = launchingInfo.getStatus().getCode();

        // Any fetched status counts as an update for expiry, even when the code is unchanged and
        // nothing is refetched.
        lastUpdateTime = System.currentTimeMillis();

        // 서버로 부터 Launching 상태를 가져왔을 때 상태코드 값이 이전 값과 다른 경우 Launching 정보를 갱신. 콜백 비동기 작업을 위해 콜백안에 콜백을 하는 형태.
        if (previousLaunchingStatusCode != launchingStatus.getCode()) {
            // The listener hears of the new status only after the refetch completes, and it does
            // so even if the refetch failed, because this inner callback ignores its arguments.
            refreshLaunchingInfo(new GamebaseDataCallback<LaunchingInfo>() {
                @Override
                public void onCallback(LaunchingInfo data, GamebaseException exception) {
                    // Launching Status Listener에 Launching Status를 전달
                    listener.onUpdate(launchingStatus);
                }
            });
        }
    }

    private void applyLaunchingInfo(final LaunchingInfo launchingInfo) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");

        this.launchingInfo = launchingInfo;
        lastUpdateTime = System.currentTimeMillis();

        if (infoListener != null) {
            infoListener.onLaunchingInfoUpdate(launchingInfo);
        }
    }

    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "requestGetLaunchingStatus()");

        client.getLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception == null) {
                    handleLaunchingStatus(launchingStatus);
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, exception);
                }
            }
        });
    }

    public void setProvider(LaunchingProvider provider) {
        client.setProvider(provider);
    }

}
