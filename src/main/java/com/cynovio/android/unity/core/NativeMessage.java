/*
 * Builds the JSON answer to a Unity request. A Builder collects the success flag, result code,
 * message and payload, and the constructor writes them into one JSONObject. The request's uri and
 * transactionId are echoed back so Unity can match each answer to its call.
 */
package com.cynovio.android.unity.core;

import org.json.JSONObject;

/** The answer to a {@link CynoVioUnityRequest}, sent to Unity as JSON; successful unless set otherwise. */
public class NativeMessage {
    /**
     * Filled once in the constructor and not changed afterwards, so toJsonString returns the same
     * text on each call.
     */
    private final JSONObject json = new JSONObject();

    private NativeMessage(Builder builder) {
        JsonUtils.putStringSafe(json, "uri", builder.request.getUri());
        JsonUtils.putStringSafe(json, "transactionId", builder.request.getTransactionId());
        JsonUtils.putBooleanSafe(json, "isSuccessful", builder.success);
        // resultCode is an int widened to long; it stays 0 unless a failure code is set.
        JsonUtils.putLongSafe(json, "resultCode", builder.resultCode);
        JsonUtils.putStringSafe(json, "resultMessage", builder.resultMessage);
        JsonUtils.putJSONObjectSafe(json, "payload", builder.payload);
    }

    public static Builder newBuilder(CynoVioUnityRequest request) {
        return new Builder(request);
    }

    public String toJsonString() {
        return json.toString();
    }

    public static class Builder {
        private final CynoVioUnityRequest request;
        /**
         * An answer defaults to success with code 0 and no message or payload, which is what the
         * actions return after doing their work.
         */
        private boolean success = true;
        private int resultCode;
        private String resultMessage;
        private JSONObject payload;

        private Builder(CynoVioUnityRequest request) {
            this.request = request;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        public Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public NativeMessage build() {
            return new NativeMessage(this);
        }
    }
}
