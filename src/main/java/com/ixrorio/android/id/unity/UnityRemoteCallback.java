/*
 * Callback that answers a request by sending JSON to a named object and method through a
 * MessageSender. It is built from the request's callback JSON and can be written to a Parcel, so
 * it can travel in an activity's extras. Each reply carries the request id, plus either data on
 * success or an exception object on failure.
 */
package com.ixrorio.android.id.unity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityRemoteCallback implements UnityCallback {
    private static final String KEY_ID = "id";
    private static final String KEY_OBJECT_NAME = "objectName";
    private static final String KEY_METHOD_NAME = "methodName";
    private static final String KEY_DATA = "data";
    private static final String KEY_EXCEPTION = "exception";

    /**
     * Echoed under "id" in every reply.
     */
    private final String id;
    private final String objectName;
    private final String methodName;
    /**
     * Not written to the Parcel, so an unparceled instance uses UnityMessageSender.getInstance()
     * whatever sender it had before.
     */
    private final MessageSender sender;

    public UnityRemoteCallback(String id, String objectName, String methodName) {
        this(id, objectName, methodName, UnityMessageSender.getInstance());
    }

    public UnityRemoteCallback(String id, String objectName, String methodName, MessageSender sender) {
        this.id = id;
        this.objectName = objectName;
        this.methodName = methodName;
        this.sender = sender;
    }

    public UnityRemoteCallback(JSONObject json) throws JSONException {
        this(json, UnityMessageSender.getInstance());
    }

    /**
     * All three keys are required: getString throws JSONException when one is missing, and
     * UnityDispatcher reports that as a DEVELOPER_ERROR.
     */
    public UnityRemoteCallback(JSONObject json, MessageSender sender) throws JSONException {
        this(
                json.getString(KEY_ID), 
                json.getString(KEY_OBJECT_NAME), 
                json.getString(KEY_METHOD_NAME),
                sender);
    }

    /**
     * Reads the strings in the order writeToParcel writes them, so the two methods must change
     * together.
     */
    public UnityRemoteCallback(Parcel source) {
        this(source.readString(), source.readString(), source.readString());
    }

    public String getId() {
        return id;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getObjectName() {
        return objectName;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A success with id "7" and data {"k":"v"} sends {"id":"7","data":{"k":"v"}}, while null data
     * sends only the id; on a JSONException the trace is printed and nothing is sent.
     */
    @Override
    public void onSuccess(UnityData data) {
        try {
            JSONObject json = new JSONObject().put(KEY_ID, id);
            if (data != null) {
                json.put(KEY_DATA, data.toJson());
            }

            sender.send(objectName, methodName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"id":...,"exception":{"code":...,"message":...}} to the same object and method as a
     * success; the exception must be non-null.
     */
    @Override
    public void onException(UnityException exception) {
        try {
            JSONObject json = new JSONObject().put(KEY_ID, id).put(KEY_EXCEPTION, exception.toJson());

            sender.send(objectName, methodName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(objectName);
        parcel.writeString(methodName);
    }

    /**
     * Required by Parcelable so that CallbackHolder can restore this callback from a Bundle.
     */
    public static final Parcelable.Creator<UnityRemoteCallback> CREATOR = new Parcelable.Creator<UnityRemoteCallback>() {
        @Override
        public UnityRemoteCallback createFromParcel(Parcel source) {
            return new UnityRemoteCallback(source);
        }

        @Override
        public UnityRemoteCallback[] newArray(int size) {
            return new UnityRemoteCallback[size];
        }
    };
}
