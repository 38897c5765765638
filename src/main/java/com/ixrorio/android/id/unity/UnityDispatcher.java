/*
 * Routes incoming requests to handlers. dispatchJson parses the message into a UnityRequest,
 * dispatch looks the id up in the registry and calls the handler, and the resulting ActionResult
 * is turned back into a JSON string. The shared instance is bound to ActionRegistry.getInstance().
 */
package com.ixrorio.android.id.unity;

import org.json.JSONException;

public class UnityDispatcher {
    private final ActionRegistry registry;

    public UnityDispatcher(ActionRegistry registry) {
        this.registry = registry;
    }

    public static synchronized UnityDispatcher getInstance() {
        return DispatcherHolder.getInstance();
    }

    public ActionResult dispatch(UnityRequest request) {
        ActionResult result;

        // An id with no handler yields a NOT_SUPPORTED result instead of an exception; the handler
        // receives data and callback as parsed, and either can be null.
        ActionHandler handler = registry.getHandler(request.getId());
        if (handler != null) {
            result = handler.handle(request.getData(), request.getCallback());
        } else {
            result = new ActionResult(UnityErrors.NOT_SUPPORTED);
        }

        return result;
    }

    public String dispatchJson(String message) {
        ActionResult result;
        // Only JSONException is converted here, into a DEVELOPER_ERROR result; runtime exceptions
        // thrown by a handler propagate to the caller.
        try {
            result = dispatch(new UnityRequest(message));
        } catch (JSONException e) {
            result = new ActionResult(UnityErrors.fromThrowable(e));
        }

        // A result that cannot be serialized surfaces as IllegalStateException, since no JSON
        // reply can be produced.
        try {
            return result.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class DispatcherHolder {
        private static final UnityDispatcher INSTANCE = new UnityDispatcher(ActionRegistry.getInstance());

        private DispatcherHolder() {
        }

        public static UnityDispatcher getInstance() {
            return INSTANCE;
        }
    }
}
