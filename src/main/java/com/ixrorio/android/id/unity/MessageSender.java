/*
 * One-method interface taking the same three strings as UnityBridge.sendMessage.
 */
package com.ixrorio.android.id.unity;

public interface MessageSender {
    void send(String objectName, String methodName, String message);
}
