package com.pridalio.android.gamebase.result;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class GamebaseResultChecker {
    /** No exception, or one carrying SUCCESS, is a success. */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }
}
