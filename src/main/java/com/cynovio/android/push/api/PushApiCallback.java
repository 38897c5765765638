/*
 * Generic async result: a value on success, a CynoVioPushException on failure.
 */
package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushException;

public interface PushApiCallback<T> {
    void onSuccess(T value);

    void onFailure(CynoVioPushException error);
}
