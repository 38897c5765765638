/*
 * Negates GamebaseError.isSuccess, so this is true exactly when that check does not count the
 * exception as success.
 */
package com.pridalio.android.gamebase.validation;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class ExceptionChecker {
    public static boolean isNotSuccess(GamebaseException exception) {
        return !GamebaseError.isSuccess(exception);
    }
}
