/*
 * Immutable outcome of a push call; any nonzero code is a failure and the cause is optional, so
 * new PushResult(3, "x").isFailure() is true and its getCause() is null.
 */
package com.cynovio.android.push;

/** Outcome of a push call: code 0 is success. */
public class PushResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    public PushResult(int code, String message) {
        this(code, message, null);
    }

    public PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static PushResult newSuccess() {
        return new PushResult(0, "Success");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // The cause is left out of this text; read it with getCause.
        return "PushResult{code=" + code + ", message=" + message + "}";
    }
}
