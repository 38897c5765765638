/*
 * Maps request ids to ActionHandler instances, and UnityDispatcher consults this registry to route
 * each request. create() builds a fresh registry preloaded with five handlers each time it is
 * called. getInstance() returns the one shared registry held by RegistryHolder.
 */
package com.ixrorio.android.id.unity;

import java.util.HashMap;
import java.util.Map;

import com.ixrorio.android.id.unity.huaz.InitAction;
import com.ixrorio.android.id.unity.huaz.LastSnsCodeAction;
import com.ixrorio.android.id.unity.huaz.LoginAction;
import com.ixrorio.android.id.unity.huaz.VerifyIdentityAction;
import com.ixrorio.android.id.unity.huaz.WithdrawAction;

public class ActionRegistry {
    public static ActionRegistry create() {
        return createDefault();
    }

    public static synchronized ActionRegistry getInstance() {
        return RegistryHolder.getInstance();
    }

    private static ActionRegistry createDefault() {
        ActionRegistry registry = new ActionRegistry();

        registry.registerHandler("hangameid://init", new InitAction());
        registry.registerHandler("hangameid://login", new LoginAction());
        registry.registerHandler("hangameid://verifyIdentity", new VerifyIdentityAction());
        registry.registerHandler("hangameid://withdrawWithView", new WithdrawAction());
        registry.registerHandler("hangameid://getLastSnsCode", new LastSnsCodeAction());

        return registry;
    }

    private final Map<String, ActionHandler> handlers = new HashMap<>();

    private ActionRegistry() {
    }

    /**
     * Returns null for an unknown id, and UnityDispatcher turns that into a NOT_SUPPORTED result.
     */
    public ActionHandler getHandler(String id) {
        return handlers.get(id);
    }

    /**
     * A second registration under the same id replaces the earlier handler; on the shared instance
     * this changes routing for every later dispatch.
     */
    public void registerHandler(String id, ActionHandler handler) {
        handlers.put(id, handler);
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance() call.
     */
    public static class RegistryHolder {
        private static final ActionRegistry INSTANCE = ActionRegistry.create();

        private RegistryHolder() {
        }

        public static ActionRegistry getInstance() {
            return INSTANCE;
        }
    }
}
