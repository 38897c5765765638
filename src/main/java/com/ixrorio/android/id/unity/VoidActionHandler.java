package com.ixrorio.android.id.unity;

/**
 * For actions with no payload. Success carries ResultData.EMPTY rather than null, and failure
 * carries the ActionException.
 */
public abstract class VoidActionHandler extends UnityActivityHandler {
    public abstract void execute(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback)
            throws ActionException;

    @Override
    public ActionResult handle(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback) {
        try {
            execute(args, callback);
            return new ActionResult(ResultData.EMPTY);
        } catch (ActionException e) {
            return new ActionResult(e);
        }
    }

}
