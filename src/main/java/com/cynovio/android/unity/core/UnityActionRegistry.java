package com.cynovio.android.unity.core;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link UnityAction} registry.
 */
public class UnityActionRegistry {

    /**
     * Fixed URIs are looked up by exact string. URIs with path variables are tried in registration
     * order.
     */
    private static final Map<String, UnityAction> sNonVariableActionTable = new HashMap<>();
    private static final List<UnityAction> sActionWithPathVariableList = new ArrayList<>();

    /**
     * Registers action to handle unity actions.
     *
     * @param action A {@link UnityAction} instance to be registered in registry.
     */
    public static void registerAction(UnityAction action) {
        CynoVioUnityUri uri = action.getUri();

        // Actions whose URI has no variables go into the map keyed by the full URI string, so a
        // duplicate replaces the earlier entry.
        if (uri.getVariablesCount() <= 0) {
            sNonVariableActionTable.put(uri.toUriString(), action);
            return;
        }

        // Duplicates here are all kept; the first one registered wins at lookup.
        sActionWithPathVariableList.add(action);
    }

    /**
     * Returns {@link UnityAction} to handle the unity event.
     *
     * @param uri An URI of {@link UnityAction}.
     * @return A {@link UnityAction} to handle the unity event.
     */
    static UnityAction getAction(String uri) {
        // An exact match is checked first, so it takes precedence over any variable pattern that
        // would also match.
        UnityAction action = sNonVariableActionTable.get(uri);
        if (action != null) {
            return action;
        }

        for (UnityAction pathVariableAction : sActionWithPathVariableList) {
            if (pathVariableAction.getUri().isMatch(uri)) {
                return pathVariableAction;
            }
        }

        // Returns null when no action matches.
        return null;
    }
}
