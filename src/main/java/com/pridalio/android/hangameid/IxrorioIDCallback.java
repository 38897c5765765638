package com.pridalio.android.hangameid;

/**
 * Callback of an asynchronous ID SDK job without data.
 */
public interface IxrorioIDCallback {
    void onCallback(IxrorioIDException exception);
}
