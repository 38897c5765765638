/*
 * Exception carrying a numeric code alongside its message, which it can turn into the JSON error
 * object that UnityRemoteCallback sends.
 */
package com.ixrorio.android.id.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityException extends Exception {
    private static final long SERIAL_VERSION_UID = 5627067912136234626L;

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    private final int code;

    public UnityException(int code, String message) {
        this(code, message, null);
    }

    public UnityException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Produces, for example, {"code":-3,"message":"Developer error."}; a null message leaves the
     * message key out, because JSONObject.put removes a key when given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_CODE, code);
        json.put(KEY_MESSAGE, getMessage());
        return json;
    }
}
