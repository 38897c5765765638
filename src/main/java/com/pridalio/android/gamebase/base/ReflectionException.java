package com.pridalio.android.gamebase.base;

/** A class or member looked up by name could not be used. */
public class ReflectionException extends Exception {
    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
