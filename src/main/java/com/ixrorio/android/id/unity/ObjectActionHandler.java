package com.ixrorio.android.id.unity;

/**
 * Runs execute and wraps the returned object as the result data. A null return gives a success
 * with no data.
 */
public abstract class ObjectActionHandler<T extends ResultData>
        extends UnityActivityHandler {
    public abstract T execute(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback) throws ActionException;

    @Override
    public ActionResult handle(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback) {
        try {
            T result = execute(args, callback);
            return new ActionResult(result);
        } catch (ActionException e) {
            return new ActionResult(e);
        }
    }
}
