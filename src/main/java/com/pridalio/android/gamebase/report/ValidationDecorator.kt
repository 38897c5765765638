/*
 * Reports a failed parameter validation to the internal report, tagged with the class, method and
 * line of the frame that called the code creating the exception.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.validate.ValidateDecorator

class ValidationDecorator(
    val internalReport: GamebaseInternalReport
) : ValidateDecorator() {
    override fun report(exception: Exception) {
        var targetLocationString: String
        try {
            // Frame 0 is where the exception was built, so frame 1 is its caller; a shorter trace
            // throws and falls to the catch below.
            val stackTraceElement = exception.stackTrace[1]!!
            targetLocationString =
                "${stackTraceElement.className}.${stackTraceElement.methodName}(line : ${stackTraceElement.lineNumber})"
        } catch (e: Exception) {
            targetLocationString = "exception.stackTrace[1] is null"
        }
        internalReport.report(
            "InternalReportValidateDecorator",
            "Validation of parameter failed.",
            GamebaseError.newError(targetLocationString, GamebaseError.INVALID_PARAMETER, exception)
        )
    }
}
