package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * Receives the reply to an engine message.
 */
public interface GamebaseListener {
    void onSendMessage(String originalMessage, NativeMessage message);
}
