/*
 * Carries a UnityCallback between an action and an activity by storing it as a Parcelable in a
 * Bundle under the key "callback"; UnityActionActivity obtains its holder through createHolder.
 */
package com.ixrorio.android.id.unity;

import android.os.Bundle;

public class CallbackHolder {
    private static final String KEY_CALLBACK = "callback";

    private final UnityCallback callback;

    public CallbackHolder(UnityCallback callback) {
        this.callback = callback;
    }

    public UnityCallback getCallback() {
        return callback;
    }

    /**
     * Null extras, or extras without the key, give a null callback, which UnityActionActivity
     * tolerates.
     */
    public CallbackHolder(Bundle extras) {
        callback = (extras != null)? extras.<UnityCallback>getParcelable(KEY_CALLBACK) : null;
    }

    public Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_CALLBACK, callback);

        return extras;
    }
}
