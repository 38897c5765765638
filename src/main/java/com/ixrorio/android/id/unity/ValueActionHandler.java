/*
 * Base for actions that return a single plain value. handle puts that value in a one-entry map
 * under the key "value" before building the ActionResult.
 */
package com.ixrorio.android.id.unity;

import java.util.HashMap;

public abstract class ValueActionHandler<T> extends UnityActivityHandler {
    public abstract T execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException;

    @Override
    public ActionResult handle(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback) {
        try {
            T result = execute(args, callback);
            HashMap<String, Object> map;
            // For example, 5 becomes UnityData over {value=5}, while null gives success with no
            // data, which serializes as an empty object.
            if (result != null) {
                map = new HashMap<String, Object>();
                map.put("value", result);
            } else {
                map = null;
            }
            return new ActionResult(map != null ? new UnityData(map) : null);
        } catch (UnityException e) {
            return new ActionResult(e);
        }
    }

}
