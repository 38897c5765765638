/*
 * Push-server operations for one device: register a push token, look it up and unregister it, and
 * read, create, update and delete a member's tag IDs. Each method reports a failed request or a
 * failed server result as PushApiException.
 */
package com.cynovio.android.push.api.client;

import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.TokenDetails;

import java.util.List;

/** Blocking calls to the push server for one app key. */
public interface PushClient {
    TokenDetails registerToken(String pushToken, String userId, String deviceId, String deviceModel,
                               boolean allowNotifications, boolean advertisingAllowed, boolean nightAdvertisingAllowed,
                               String channel, String projectId, String tagId, String language) throws PushApiException;

    /**
     * In the HTTP implementation, any null argument is left out of the query rather than sent
     * empty.
     */
    TokenDetails fetchTokenDetails(String deviceId, String pushToken, String memberId) throws PushApiException;

    void unregisterToken(String deviceId, String pushToken) throws PushApiException;

    List<String> fetchTagIds(String memberId) throws PushApiException;

    void createTagIds(String memberId, List<String> tagIds) throws PushApiException;

    void updateTagIds(String memberId, List<String> tagIds) throws PushApiException;

    void deleteTagIds(String memberId, List<String> tagIds) throws PushApiException;
}
