/*
 * Parsed form of one incoming message: a required id naming the handler, optional data turned into
 * ActionParams, and an optional callback turned into a UnityRemoteCallback. Any JSONException from
 * parsing stops construction, and UnityDispatcher reports it as a DEVELOPER_ERROR.
 */
package com.ixrorio.android.id.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityRequest {
    private static final String KEY_ID = "id";
    private static final String KEY_DATA = "data";
    private static final String KEY_CALLBACK = "callback";

    private final String id;
    private final ActionParams data;
    private final UnityCallback callback;

    public UnityRequest(String id, ActionParams data, UnityCallback callback) {
        this.id = id;
        this.data = data;
        this.callback = callback;
    }

    public UnityRequest(JSONObject json) throws JSONException {
        // Arguments are evaluated left to right, so a missing id fails before data or callback are
        // parsed.
        this(parseId(json), parseData(json), parseCallback(json));
    }

    /**
     * Example: {"id":"x","callback":{"id":"1","objectName":"O","methodName":"M"}} gives null data
     * and a callback that replies to O.M; malformed text throws JSONException.
     */
    public UnityRequest(String message) throws JSONException {
        this(new JSONObject(message));
    }

    public String getId() {
        return id;
    }

    public ActionParams getData() {
        return data;
    }

    public UnityCallback getCallback() {
        return callback;
    }

    /**
     * A missing data key gives null params, which the handler receives unchanged; a data value
     * that is not an object throws JSONException.
     */
    private static ActionParams parseData(JSONObject json) throws JSONException {
        return (json.has(KEY_DATA)) ? new ActionParams(json.getJSONObject(KEY_DATA)) : null;
    }

    private static UnityCallback parseCallback(JSONObject json) throws JSONException {
        return (json.has(KEY_CALLBACK)) ? new UnityRemoteCallback(json.getJSONObject(KEY_CALLBACK)) : null;
    }

    private static String parseId(JSONObject json) throws JSONException {
        return json.getString(KEY_ID);
    }

}
