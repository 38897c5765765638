package com.cynovio.android.push.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** One analytics event of a message (e.g. OPENED). */
public class AnalyticsEvent {
    final String appKey;
    private final String eventType;
    private final String messageId;
    private final String deviceId;
    private final long eventTime = System.currentTimeMillis();

    AnalyticsEvent(String appKey, String eventType, String messageId, String deviceId) {
        this.appKey = appKey;
        this.eventType = eventType;
        this.messageId = messageId;
        this.deviceId = deviceId;
    }

    /** An event needs the app key (push initialized) and the message's ID. */
    public boolean isValid() {
        return appKey != null && messageId != null;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("eventType", eventType).put("messageId", messageId)
                .put("deviceId", deviceId).put("eventDateTime", eventTime);
    }
}
