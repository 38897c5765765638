/*
 * Base activity that runs one action and reports its outcome to the callback taken from its
 * holder. Subclasses call notifySuccess or notifyException when the work ends; each sets completed
 * and finishes the activity. If the activity is destroyed before either was called, onDestroy
 * reports UnityErrors.CANCELED, so a registered callback still gets a result when the user leaves.
 */
package com.ixrorio.android.id.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.hangameid.IxrorioID;

public abstract class UnityActionActivity<T extends CallbackHolder> extends Activity {
    private static final String TAG = "UnityActionActivity";
    private UnityCallback callback;
    private boolean completed;

    /**
     * Called from onCreate after the null-intent check; a null return leaves the callback unset,
     * so no result is reported.
     */
    public abstract T createHolder();

    /**
     * Null data is logged as null and passed to the callback unchanged; setting completed keeps
     * onDestroy from also sending CANCELED.
     */
    public void notifySuccess(UnityData data) {
        UnityLog2.debug(TAG, "onSuccess: " + (data != null ? data.toString() : null));

        if (callback != null) {
            callback.onSuccess(data);
        }
        completed = true;
        finish();
    }

    public void notifySuccess() {
        notifySuccess(null);
    }

    /**
     * Same as a success with null data.
     */
    public void notifyComplete() {
        notifySuccess();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);

        // Every activity result is handed to IxrorioID together with this activity.
        IxrorioID.onActivityResult(this, reqCode, resCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntent을 체크한다.
        Intent intent = getIntent();
        // Without an intent the activity finishes with no callback set, so nothing is reported.
        if (intent == null) {
            finish();
            return;
        }

        // Holder를 통해서 값들을 가져온다.
        T holder = createHolder();

        // Callback만 관리한다.
        if (holder != null) {
            callback = holder.getCallback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Activity 종료시에 결과가 notify가 안되어 있다면 Cancel로 처리한다.
        if (!completed) {
            if (callback != null) {
                callback.onException(UnityErrors.CANCELED);
            }
        }
    }

    /**
     * The exception must be non-null, because it is turned into a string for the log even when
     * logging is off; completed is not checked here, so a second notify call reports again.
     */
    public void notifyException(UnityException exception) {
        UnityLog2.debug(TAG, "onException: " + exception.toString());

        if (callback != null) {
            callback.onException(exception);
        }
        completed = true;
        finish();
    }
}
