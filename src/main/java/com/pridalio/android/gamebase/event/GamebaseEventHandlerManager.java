package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each Gamebase event to the handlers the game added. */
public final class GamebaseEventHandlerManager {
    public interface GamebaseEventHandler {
        void onEventHandler(GamebaseEventMessage message);
    }

    private static final List<GamebaseEventHandler> handlers = new CopyOnWriteArrayList<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        handlers.add(handler);
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        handlers.remove(handler);
    }

    public static void sendEvent(GamebaseEventMessage message) {
        for (GamebaseEventHandler handler : handlers) {
            handler.onEventHandler(message);
        }
    }
}
