/*
 * Reads or changes the tag set stored on the server for the instance's user and reports the result
 * to a UserTagCallback. execute checks for a user id, then dispatches on the action string to one
 * of the tag methods, each of which builds its own PushApiManager. Set, add and remove read the
 * tags again afterwards, so the callback gets the full current set rather than the mutation
 * response. Clearing first fetches the tags, then removes exactly those. Server errors go through
 * handleError, and every result is delivered on the UI thread by deliverResult.
 */
package com.cynovio.android.push.flow;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.api.PushApiCallback;
import com.cynovio.android.push.api.PushApiManager;
import com.cynovio.android.push.api.TagRequest;
import com.cynovio.android.push.tag.UserTagCallback;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashSet;
import java.util.Set;

public class UserTagFlow implements Flow {

    private final Context context;
    private final CynoVioPushInstance instance;
    private final String action;
    /**
     * May be null or empty; GET and REMOVE_ALL only pass it along, and SET treats an empty set as
     * a clear.
     */
    private final Set<String> tags;
    private final UserTagCallback callback;

    public UserTagFlow(Context context, CynoVioPushInstance instance, String action, Set<String> tags, UserTagCallback callback) {
        this.context = context;
        this.instance = instance;
        this.action = action;
        this.tags = tags;
        this.callback = callback;
    }

    @Override
    public void execute() {
        String userId = instance.getUserId();
        // Without a user id no request is sent and the caller gets 102.
        if (TextUtil.isEmpty(userId)) {
            deliverResult(new PushResult(102, "User ID is not set."), null);
            return;
        }

        CynoVioPushConfiguration configuration = instance.getConfiguration();
        String appKey = configuration.getAppKey();
        String sender = configuration.getServiceType();
        ServiceZone serviceZone = configuration.getServiceZone();

        // One request, built from the constructor's tags, serves every action, including the fetch
        // that follows a change.
        TagRequest request = new TagRequest(userId, tags);

        if (action.equals("GET")) {
            getTags(appKey, sender, serviceZone, request);
        } else if (action.equals("SET")) {
            // SET with no tags takes the clear path, which removes whatever the server currently
            // holds.
            if (tags == null || tags.size() <= 0) {
                clearTags(appKey, sender, serviceZone, request);
            }else {
                setTags(appKey, sender, serviceZone, request);
            }
        } else if (action.equals("ADD")) {
            addTags(appKey, sender, serviceZone, request);
        } else if (action.equals("REMOVE")) {
            removeTags(appKey, sender, serviceZone, request);
        } else if (action.equals("REMOVE_ALL")) {
            clearTags(appKey, sender, serviceZone, request);
        } else {
            // Action names are matched exactly and case-sensitively; any other value yields 106.
            deliverResult(new PushResult(106, "Unknown user tag action."), null);
        }
    }

    /**
     * The current tag set comes from the fetchTags response and is passed to the callback as is.
     */
    private void getTags(String appKey, String sender, ServiceZone serviceZone, TagRequest request) {
        new PushApiManager(context, sender, serviceZone)
                .fetchTags(appKey, request, new PushApiCallback<Set<String>>() {
                            @Override
                            public void onSuccess(Set<String> value) {
                                deliverResult(PushResult.newSuccess(), value);
                            }

                            @Override
                            public void onFailure(CynoVioPushException error) {
                                handleError(error);
                            }
                        }
                );
    }

    /**
     * Removes exactly the tags the server reports and ignores the tags in the given request.
     */
    private void clearTags(final String appKey, final String sender, final ServiceZone serviceZone, final TagRequest request) {
        final PushApiManager client = new PushApiManager(context, sender, serviceZone);
        client.fetchTags(appKey, request, new PushApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                // Nothing to remove: success with an empty set, and the second call is skipped.
                if (tags.size() == 0) {
                    deliverResult(PushResult.newSuccess(), new HashSet<String>());
                    return;
                }
                TagRequest removeRequest = new TagRequest(request.getMemberId(), tags);
                // Reuses the client from the fetch; on success an empty set is reported without
                // fetching again.
                client.removeTags(appKey, removeRequest, new PushApiCallback<Set<String>>() {

                    @Override
                    public void onSuccess(Set<String> value) {
                        deliverResult(PushResult.newSuccess(), new HashSet<String>());
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        handleError(error);
                    }
                });
            }

            @Override
            public void onFailure(CynoVioPushException error) {
                handleError(error);
            }
        });

    }

    private void setTags(final String appKey, final String sender, final ServiceZone serviceZone, final TagRequest request) {
        new PushApiManager(context, sender, serviceZone)
                .setTags(appKey, request, new PushApiCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> value) {
                        // The set response is ignored; a fresh fetch reports the tags as stored
                        // after the change.
                        getTags(appKey, sender, serviceZone, request);
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        handleError(error);
                    }
                });
    }

    private void addTags(final String appKey, final String sender, final ServiceZone serviceZone, final TagRequest request) {
        new PushApiManager(context, sender, serviceZone)
                .addTags(appKey, request, new PushApiCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> value) {
                        // As in setTags, the fetch that follows supplies the full tag set for the
                        // callback.
                        getTags(appKey, sender, serviceZone, request);
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        handleError(error);
                    }
                });
    }

    private void removeTags(final String appKey, final String sender, final ServiceZone serviceZone, final TagRequest request) {
        new PushApiManager(context, sender, serviceZone)
                .removeTags(appKey, request, new PushApiCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> value) {
                        // As in setTags, the fetch that follows supplies the tags left after
                        // removal.
                        getTags(appKey, sender, serviceZone, request);
                    }

                    @Override
                    public void onFailure(CynoVioPushException error) {
                        handleError(error);
                    }
                });
    }

    private void handleError(CynoVioPushException error) {
        int resultCode;
        String errorMessage;

        // 40401 becomes 102 with a fixed message, 40001 (an invalid request) 106. Any other code
        // becomes 104 with the server message.
        if (error.getCode() == 40401) {
            errorMessage = "UserId not found.";
            resultCode = 102;
        } else if (error.getCode() == 40001) {
            errorMessage = error.getMessage();
            resultCode = 106;
        } else {
            errorMessage = error.getMessage();
            resultCode = 104;
        }

        // The original exception is kept as the cause whatever code is chosen.
        deliverResult(new PushResult(resultCode, errorMessage, error), null);
    }

    /**
     * Failure paths pass null tags; callback.onResult always runs on the UI thread.
     */
    private void deliverResult(final PushResult result, final Set<String> tags) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, tags);
            }
        });
    }
}
