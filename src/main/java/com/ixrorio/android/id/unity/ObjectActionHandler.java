/*
 * Base for actions whose execute returns a UnityData subtype. handle runs execute and wraps the
 * returned value, or the thrown UnityException, in an ActionResult, so a null return still yields
 * a success result.
 */
package com.ixrorio.android.id.unity;

public abstract class ObjectActionHandler<T extends UnityData>
        extends UnityActivityHandler {
    public abstract T execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback) throws UnityException;

    @Override
    public ActionResult handle(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback) {
        try {
            T result = execute(args, callback);
            return new ActionResult(result);
        } catch (UnityException e) {
            return new ActionResult(e);
        }
    }
}
