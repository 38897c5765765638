package com.pridalio.android.gamebase.launching;

/** The per-user values that launching requests carry. */
public interface LaunchingProvider {
    String getUserId();

    long getLastCheckedNoticeTime();

    String getGuestUuid();
}
