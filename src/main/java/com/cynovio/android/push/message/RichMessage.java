/*
 * Built only through fromJson from the raw "richMessage" string. Both fields stay as parsed, and a
 * null result means the message has no usable rich part.
 */
package com.cynovio.android.push.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The rich part of a message: action buttons and a large icon (an image URL). */
public class RichMessage {
    private final List<ButtonInfo> buttons;
    private final String largeIcon;

    private RichMessage(List<ButtonInfo> buttons, String largeIcon) {
        this.buttons = buttons;
        this.largeIcon = largeIcon;
    }

    /** Null for no or malformed JSON. */
    static RichMessage fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.optJSONArray("buttons");
            // Stays null when "buttons" is absent. This differs from [], which gives an empty
            // list.
            List<ButtonInfo> buttons = null;
            if (array != null) {
                buttons = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here, so the whole rich message, including its
                    // large icon, becomes null.
                    JSONObject b = array.getJSONObject(i);
                    buttons.add(new ButtonInfo(b.optString("buttonType"), b.optString("name"),
                            b.optString("hint"), b.optString("link")));
                }
            }
            // Without the explicit null fallback, a missing "largeIcon" would read as an empty
            // string.
            return new RichMessage(buttons, object.optString("largeIcon", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public String getLargeIcon() {
        return largeIcon;
    }
}
