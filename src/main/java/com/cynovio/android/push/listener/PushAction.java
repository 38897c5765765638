/*
 * Describes one tapped notification button: a fixed action type plus optional notification ID,
 * channel, message and reply text, set through a fluent Builder. The action reads its values from
 * the builder it was built from.
 */
package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

/** A tapped notification button: its type, the notification and, for REPLY, the user's text. */
public class PushAction {
    public enum ActionType {
        REPLY, OPEN_URL, OPEN_APP, DISMISS;

        /** The type of that name, or null for an unknown name. */
        public static ActionType from(String name) {
            for (ActionType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The action shares its builder instead of copying fields, so actions built from one builder
     * share the same values.
     */
    private final Builder b;

    private PushAction(Builder builder) {
        this.b = builder;
    }

    public static Builder newBuilder(ActionType actionType) {
        return new Builder(actionType);
    }

    public ActionType getActionType() {
        return b.actionType;
    }

    /**
     * 0 when setNotificationId was never called.
     */
    public int getNotificationId() {
        return b.notificationId;
    }

    public String getNotificationChannel() {
        return b.notificationChannel;
    }

    public CynoVioPushMessage getMessage() {
        return b.message;
    }

    /**
     * Null unless setUserText was called, which only the reply flow is expected to do.
     */
    public String getUserText() {
        return b.userText;
    }

    public static final class Builder {
        private final ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private CynoVioPushMessage message;
        private String userText;

        private Builder(ActionType actionType) {
            this.actionType = actionType;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setUserText(String userText) {
            this.userText = userText;
            return this;
        }

        public PushAction build() {
            return new PushAction(this);
        }
    }
}
