/*
 * Holds one gateway push as a value whose fields are public and final. The Builder takes the four
 * identifying strings up front and the flags and strings through chained setters. build copies
 * every field into a new ServerPushData. withEventType copies a builder's state under a different
 * type into a new builder, leaving the source builder as it was.
 */
package com.pridalio.android.gamebase.serverpush;

/** One push the gateway sent, as its listeners receive it. */
public final class ServerPushData {
    public final String type;
    public final String senderId;
    public final String pushId;
    public final String key;
    public final boolean notification;
    public final boolean background;
    public final boolean saved;
    public final boolean persistent;
    public final String payload;
    public final String extra;

    /**
     * Every field is copied at build time, so later setter calls on the builder don't change data
     * already built.
     */
    private ServerPushData(Builder b) {
        type = b.type;
        senderId = b.senderId;
        pushId = b.pushId;
        key = b.key;
        notification = b.notification;
        background = b.background;
        saved = b.saved;
        persistent = b.persistent;
        payload = b.payload;
        extra = b.extra;
    }

    public static final class Builder {
        private final String type;
        private final String senderId;
        private final String pushId;
        private final String key;
        /**
         * The four flags start false, and payload and extra start null until set.
         */
        private boolean notification;
        private boolean background;
        private boolean saved;
        private boolean persistent;
        private String payload;
        private String extra;

        /**
         * Type, sender id, push id and key are fixed here and cannot be changed by any setter.
         */
        public Builder(String type, String senderId, String pushId, String key) {
            this.type = type;
            this.senderId = senderId;
            this.pushId = pushId;
            this.key = key;
        }

        /** A copy of builder under another type. */
        public static Builder withEventType(Builder builder, String type) {
            // Copies every field except type. For example, a builder with saved true and payload
            // "p" yields one under the new type with saved true and payload "p".
            return new Builder(type, builder.senderId, builder.pushId, builder.key)
                    .setNotification(builder.notification).setBackground(builder.background)
                    .setSaved(builder.saved).setPersistent(builder.persistent)
                    .setPayload(builder.payload).setExtra(builder.extra);
        }

        public Builder setNotification(boolean notification) {
            this.notification = notification;
            return this;
        }

        public Builder setBackground(boolean background) {
            this.background = background;
            return this;
        }

        public Builder setSaved(boolean saved) {
            this.saved = saved;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new object from the builder's current
         * values.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
