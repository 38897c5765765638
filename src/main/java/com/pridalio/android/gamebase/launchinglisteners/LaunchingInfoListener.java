/*
 * A LaunchingListener told of each LaunchingInfo update; LaunchingInfoListeners fans these out.
 */
package com.pridalio.android.gamebase.launchinglisteners;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoListener extends LaunchingListener {
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
