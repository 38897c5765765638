package com.ixrorio.android.id.unity;

/**
 * For actions with no payload. Success carries UnityData.EMPTY rather than null, and failure
 * carries the UnityException.
 */
public abstract class VoidActionHandler extends UnityActivityHandler {
    public abstract void execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException;

    @Override
    public ActionResult handle(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback) {
        try {
            execute(args, callback);
            return new ActionResult(UnityData.EMPTY);
        } catch (UnityException e) {
            return new ActionResult(e);
        }
    }

}
