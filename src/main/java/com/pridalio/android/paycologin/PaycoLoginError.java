/*
 * Holds an error number, a technical message and a message meant for display. Built from an Errors
 * constant, it takes that code and text but leaves displayMessage null. Built from a plain
 * message, it uses the text for both messages and keeps code 0.
 */
package com.pridalio.android.paycologin;

public class PaycoLoginError {
    private int errorCode;
    private String errorMessage;
    private String displayMessage;

    /**
     * Leaves code 0 and both messages null until the setters run.
     */
    public PaycoLoginError() {
    }

    public PaycoLoginError(Errors errors) {
        this.errorCode = errors.getErrorCode();
        this.errorMessage = errors.getErrorMessage();
    }

    public PaycoLoginError(String message) {
        this.errorMessage = message;
        this.displayMessage = message;
    }

    /** A server answer that reports a failure. */
    public static PaycoLoginError newPaycoApiResponseFail(int resultCode, String resultMessage) {
        // The server's message serves as both the technical and the displayed text.
        return makePaycoLoginError(resultCode, resultMessage, resultMessage);
    }

    /**
     * Sets all three fields without checks, so null messages pass through unchanged.
     */
    public static PaycoLoginError makePaycoLoginError(int resultCode, String errorMessage, String displayMessage) {
        PaycoLoginError error = new PaycoLoginError();
        error.errorCode = resultCode;
        error.errorMessage = errorMessage;
        error.displayMessage = displayMessage;
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
