/*
 * One routed action: it receives parsed params and a possibly null callback, and returns an
 * immediate result.
 */
package com.ixrorio.android.id.unity;

public interface ActionHandler {
    ActionResult handle(ActionParams params, UnityCallback callback);
}
