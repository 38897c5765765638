/*
 * Builds, but does not throw, an invalid-parameter error whose domain is this class's name and
 * whose appended message says the named parameter is required.
 */
package com.pridalio.android.gamebase.validation;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class RequiredParamValidator {
    /** Error 3 (invalid parameter) naming the missing parameter. */
    public static GamebaseException missingParam(String name) {
        return GamebaseError.newErrorWithAppendMessage(RequiredParamValidator.class.getName(),
                GamebaseError.INVALID_PARAMETER, name + " is required");
    }
}
