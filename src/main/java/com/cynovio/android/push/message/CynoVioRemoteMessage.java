/*
 * Pairs a message with its sender ID; both are set once, without checks, so either may be null.
 */
package com.cynovio.android.push.message;

/** A received message and the sender it came from. */
public class CynoVioRemoteMessage {
    private final String senderId;
    private final CynoVioPushMessage message;

    public CynoVioRemoteMessage(String senderId, CynoVioPushMessage message) {
        this.senderId = senderId;
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }
}
