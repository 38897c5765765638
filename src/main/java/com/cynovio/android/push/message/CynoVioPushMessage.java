/*
 * Wraps a copy of a push message's string data and parses its "richMessage" value once, at
 * construction. Accessors read fixed keys from that map. Parcelling writes the map as a Bundle of
 * strings and rebuilds the message through the same constructor, so the rich part is parsed again
 * on the receiving side.
 */
package com.cynovio.android.push.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message from its data: "title", "body", "messageId" (set when the message is tracked by
 * analytics), "richMessage" (JSON: buttons, largeIcon) and the app's own keys.
 */
public class CynoVioPushMessage implements Parcelable {
    private final Map<String, String> data;
    private final RichMessage richMessage;

    public CynoVioPushMessage(Map<String, String> data) {
        // A null map throws NullPointerException here. Because of the copy, later changes to the
        // caller's map do not reach this message.
        this.data = new HashMap<>(data);
        // Malformed or missing rich JSON leaves richMessage null rather than failing construction.
        this.richMessage = RichMessage.fromJson(data.get("richMessage"));
    }

    public String getMessageId() {
        return data.get("messageId");
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getBody() {
        return data.get("body");
    }

    public RichMessage getRichMessage() {
        return richMessage;
    }

    /** Every key of the message's data. */
    public Map<String, String> getExtras() {
        // Returns the internal map itself. Changes made through it alter getTitle, getMessageId
        // and the other accessors, but not the already-parsed richMessage.
        return data;
    }

    public boolean isAnalyticsEnabled() {
        // True for any messageId value, including an empty string.
        return getMessageId() != null;
    }

    @Override
    public String toString() {
        return "CynoVioPushMessage" + data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(bundle);
    }

    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel source) {
            // Passing this class's loader lets the Bundle be unparcelled in any process that has
            // the class.
            Bundle bundle = source.readBundle(CynoVioPushMessage.class.getClassLoader());
            Map<String, String> data = new HashMap<>();
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
            // Goes through the constructor so the rich message is parsed again from the
            // "richMessage" entry.
            return new CynoVioPushMessage(data);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
