package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of an API call that returns no data: the exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
