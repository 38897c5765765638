package com.pridalio.android.hangameid;

/**
 * Callback of an asynchronous ID SDK job that hands back data.
 */
public interface IxrorioIDDataCallback<T> {
    void onCallback(T data, IxrorioIDException exception);
}
