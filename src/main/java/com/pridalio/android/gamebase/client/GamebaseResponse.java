package com.pridalio.android.gamebase.client;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway frame: {"header": {...}, "body": ...}. A reply's header has transactionId,
 * isSuccessful, resultCode and resultMessage; a server push's header has pushType and its fields.
 */
public class GamebaseResponse {
    private final JSONObject json;
    private final JSONObject header;

    private GamebaseResponse(JSONObject json) {
        this.json = json;
        this.header = json.optJSONObject("header") != null ? json.optJSONObject("header") : new JSONObject();
    }

    public static GamebaseResponse from(String text) throws JSONException {
        return new GamebaseResponse(new JSONObject(text));
    }

    public String getTransactionId() {
        return header.optString("transactionId", null);
    }

    public String toJsonString() {
        return json.toString();
    }

    public boolean isSuccess() {
        return header.optBoolean("isSuccessful");
    }

    /** The body as text: a JSON object or array body comes as its JSON. */
    public String getBody() {
        Object body = json.opt("body");
        return body == null || body == JSONObject.NULL ? null : body.toString();
    }

    public GamebaseException toGamebaseException(String domain, String apiId) {
        int serverCode = header.optInt("resultCode");
        return new GamebaseException(domain, GamebaseError.newClientErrorCode(serverCode, apiId),
                header.optString("resultMessage") + " (" + serverCode + ")");
    }

    public String getSummary() {
        return header.toString();
    }

    public String getPushType() {
        return header.optString("pushType", null);
    }

    public String getPushId() {
        return header.optString("pushId", null);
    }

    public String getSenderId() {
        return header.optString("senderId", null);
    }

    public String getKey() {
        return header.optString("key", null);
    }

    public boolean isNotification() {
        return header.optBoolean("isNotification");
    }

    public boolean isBackground() {
        return header.optBoolean("isBackground");
    }

    public boolean isSaved() {
        return header.optBoolean("isSaved");
    }

    public boolean isPersistent() {
        return header.optBoolean("isPersistent");
    }

    public String getPayload() {
        return getBody();
    }

    public String getExtra() {
        return json.optString("extra", null);
    }
}
