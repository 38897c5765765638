package com.pridalio.android.gamebase.launchinglisteners;

/** Common parent of the launching listeners. */
public interface LaunchingListener {
}
