package com.pridalio.android.gamebase.validate

/** Reports a parameter that failed validation. */
abstract class ValidateDecorator {
    abstract fun report(exception: Exception)
}
