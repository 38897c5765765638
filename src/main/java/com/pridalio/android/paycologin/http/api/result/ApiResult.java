/*
 * Immutable result of an API call: the parsed data plus the server's own success flag, code and
 * message.
 */
package com.pridalio.android.paycologin.http.api.result;

public class ApiResult<T> {
    private final T data;
    /**
     * Set from the server's header, not the HTTP status; the JSON and String factories always put
     * true, 0 and "".
     */
    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;

    public ApiResult(T data, boolean successful, int resultCode, String resultMessage) {
        this.data = data;
        this.successful = successful;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
