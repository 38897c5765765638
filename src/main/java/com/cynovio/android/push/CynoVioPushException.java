/*
 * A checked push error carrying a numeric code alongside its message and cause.
 */
package com.cynovio.android.push;

public class CynoVioPushException extends Exception {
    private final int code;

    public CynoVioPushException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
