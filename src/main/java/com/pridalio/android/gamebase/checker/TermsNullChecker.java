/*
 * Guards calls into a GamebaseTerms module. isReady turns a null module into false. The other
 * three methods reject a null module, and showTerms and updateTerms also reject bad arguments.
 * Each rejection logs a warning and reports an error to the optional callback instead of calling
 * the module. When every check passes, the call goes on to the module. queryTerms and updateTerms
 * wrap the callback so that a null callback is skipped. Every method is static and keeps no state.
 */
package com.pridalio.android.gamebase.checker;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

public class TermsNullChecker {

    /**
     * Returns whether the terms module is ready, or false if it is null.
     *
     * @return true or false.
     */
    public static boolean isReady(GamebaseTerms terms) {
        // A null module counts as not ready instead of throwing, so callers can test readiness
        // before any other terms call.
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            return false;
        }

        return terms.isReady();
    }

    /**
     * Queries the terms through the given terms module.
     *
     * @param callback the callback to receive notifications of success, errors, etc.
     */
    public static void queryTerms(GamebaseTerms terms, final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            // The callback is optional; when it is null the failure is only logged. Error code 1
            // is used only for a missing module, and code 3 for every other rejected input.
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "'terms' is null"
                );
                // The result is null on failure, so callers must check the error before reading
                // the result.
                callback.onCallback(null, error);
            }
            return;
        }

        // The wrapper lambda means the module never receives a null callback; the result and the
        // error pass through unchanged.
        terms.queryTerms((queryTermsResult, error) -> {
            if (callback != null) {
                callback.onCallback(queryTermsResult, error);
            }
        });
    }

    /**
     * Shows the terms of service window.
     *
     * @param activity the activity to be used for the view popup. If {@link android.content.Context} of type is used, the screen may not be visible.
     * @param config   the terms configuration
     * @param callback the callback to receive notifications of success, errors, etc.
     */
    public static void showTerms(final GamebaseTerms terms, final Activity activity, final GamebaseTermsConfiguration config, final GamebaseDataCallback<GamebaseDataContainer> callback) {
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "'terms' is null"
                );
                callback.onCallback(null, error);
            }
            return;
        }

        // The activity is checked after the module, so when both are null the caller gets code 1,
        // not 3.
        if (activity == null) {
            Logger.w("GamebaseTermsNullChecker", "activity is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3,
                        "activity is null");
                callback.onCallback(null, error);
            }
            return;
        }

        // Unlike queryTerms and updateTerms, this passes the callback straight through without a
        // wrapper.
        terms.showTerms(activity, config, callback);
    }

    /**
     * Validates the configuration and updates the terms information.
     *
     * @param config   terms information to be updated.
     * @param callback the callback to receive notifications of success, errors, etc
     */
    public static void updateTerms(GamebaseTerms terms, GamebaseUpdateTermsConfiguration config, final GamebaseCallback callback) {
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "'terms' is null"
                );
                callback.onCallback(error);
            }
            return;
        }

        // Checks run in a fixed order and stop at the first failure, so only one error is
        // reported: null config, then negative termsSeq, then empty termsVersion, then empty
        // contents.
        if (config == null) {
            final String message = "'GamebaseUpdateTermsConfiguration' is null";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3,
                        message
                );
                callback.onCallback(error);
            }
            return;
        }

        // Zero is accepted and only negative sequences fail; for example, termsSeq -1 is rejected
        // here while 0 passes.
        if (config.getTermsSeq() < 0) {
            final String message = "'termsSeq' < 0";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3,
                        message
                );
                callback.onCallback(error);
            }
            return;
        }

        if (ValidationUtil.isNullOrEmpty(config.getTermsVersion())) {
            final String message = "'termsVersion' is null or empty";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3,
                        message
                );
                callback.onCallback(error);
            }
            return;
        }

        // The null test comes first so that isEmpty is never called on a null list.
        if (config.getContents() == null || config.getContents().isEmpty()) {
            final String message = "The list of 'contents' is null or empty.";
            Logger.w("GamebaseTermsNullChecker", message);
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3,
                        message
                );
                callback.onCallback(error);
            }
            return;
        }

        // The config object itself is not passed on; the module receives its three checked fields
        // separately.
        terms.updateTerms(config.getTermsSeq(), config.getTermsVersion(), config.getContents(), error -> {
            if (callback != null) {
                callback.onCallback(error);
            }
        });
    }
}
