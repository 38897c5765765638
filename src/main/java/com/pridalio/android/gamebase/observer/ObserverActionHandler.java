package com.pridalio.android.gamebase.observer;

/** Does what a type of change needs before the observers hear of it. */
public abstract class ObserverActionHandler {
    public interface ActionCallback {
        void onResult(ObserverMessage message);
    }

    private final ObserverData data;

    protected ObserverActionHandler(ObserverData data) {
        this.data = data;
    }

    public abstract void handleAction(ActionCallback actionCallback);

    public ObserverMessage getData() {
        return data.toMessage();
    }

    public void execute(ActionCallback actionCallback) {
        handleAction(actionCallback);
    }
}
