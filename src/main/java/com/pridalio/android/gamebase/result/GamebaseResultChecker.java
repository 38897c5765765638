/*
 * Classifies a GamebaseException by its code alone. The per-module cancel and external-library
 * codes are grouped so callers can test one predicate.
 */
package com.pridalio.android.gamebase.result;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class GamebaseResultChecker {
    /** No exception, or one carrying SUCCESS, is a success. */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }

    /**
     * The exception must be non-null, since getCode is called on it directly. This differs from
     * isSuccess.
     */
    public static boolean isUserCanceled(GamebaseException exception) {
        int code = exception.getCode();
        return code == GamebaseError.AUTH_USER_CANCELED || code == GamebaseError.PURCHASE_USER_CANCELED;
    }

    /**
     * Covers four modules' external-library codes. For example, an unrecognized IAP code that
     * GbIapResult maps to PURCHASE_EXTERNAL_LIBRARY_ERROR is counted here.
     */
    public static boolean isExternalLibraryError(GamebaseException exception) {
        int code = exception.getCode();
        return code == GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR || code == GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR
                || code == GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR || code == GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR;
    }
}
