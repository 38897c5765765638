/*
 * Callback contract for reporting that fetching launching data failed, with its cause.
 */
package com.pridalio.android.gamebase.launchinglisteners;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface LaunchingFailureListener extends LaunchingListener {
    void onGetLaunchingFailed(GamebaseException exception);
}
