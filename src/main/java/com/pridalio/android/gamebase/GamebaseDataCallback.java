package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of an API call that returns data: the exception is null on success.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
