/*
 * Singleton MessageSender that logs each outgoing message through UnityLog2 and forwards the
 * target object name, method name and payload to UnityBridge.sendMessage.
 */
package com.ixrorio.android.id.unity;

public class UnityMessageSender implements MessageSender {
    public static synchronized UnityMessageSender getInstance() {
        return SenderHolder.getInstance();
    }

    private static final String TAG = "UnityMessageSender";

    private UnityMessageSender() {
    }

    @Override
    public void send(String objectName, String methodName, String message) {
        UnityLog2.debug(TAG, "Send message: " + message);

        UnityBridge.sendMessage(objectName, methodName, message);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and the private
     * constructor keeps it the only one.
     */
    public static class SenderHolder {
        private static final UnityMessageSender INSTANCE = new UnityMessageSender();

        private SenderHolder() {
        }

        public static UnityMessageSender getInstance() {
            return INSTANCE;
        }
    }
}
