/*
 * Implements PushClient over HttpURLConnection. Each public method builds a relative endpoint,
 * plus a JSON body for writes, and hands it to call. call prefixes baseUrl and the app-key path,
 * sends the request with 5-second timeouts, parses the JSON answer and turns an unsuccessful
 * header into a PushApiException. Token methods read the answer's "token" object through
 * toDetails, and tag methods read or send a "tagIds" array. query URL-encodes name/value pairs and
 * drops pairs whose value is null, so optional filters vanish from the URL. Every call blocks the
 * calling thread until the answer arrives or a timeout ends it.
 */
package com.cynovio.android.push.api.client;

import android.net.Uri;

import com.cynovio.android.push.api.PushApiException;
import com.cynovio.android.push.api.TokenDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The push server's REST API: {base}/{service}/v1/appkeys/{appKey}/tokens and
 * .../members/{memberId}/tags. Every answer carries header.isSuccessful and header.resultCode.
 */
class HttpPushClient implements PushClient {
    /**
     * When this is null, call fails every request before it opens a connection.
     */
    private final String baseUrl;
    private final String path;

    HttpPushClient(String baseUrl, String service, String appKey) {
        this.baseUrl = baseUrl;
        // Only the app key is encoded, so service must already be URL-safe. For example, service
        // "push" and appKey "a b" give "/push/v1/appkeys/a%20b".
        this.path = "/" + service + "/v1/appkeys/" + Uri.encode(appKey);
    }

    @Override
    public TokenDetails registerToken(String pushToken, String userId, String deviceId, String deviceModel,
                                      boolean allowNotifications, boolean advertisingAllowed, boolean nightAdvertisingAllowed,
                                      String channel, String projectId, String tagId, String language) throws PushApiException {
        try {
            // org.json drops a key whose value is null, so a null argument leaves that field out
            // of the body instead of sending JSON null.
            JSONObject body = new JSONObject().put("pushToken", pushToken).put("userId", userId)
                    .put("deviceId", deviceId).put("deviceModel", deviceModel)
                    .put("isNotificationAgreement", allowNotifications).put("isAdAgreement", advertisingAllowed)
                    .put("isNightAdAgreement", nightAdvertisingAllowed).put("channel", channel)
                    .put("projectId", projectId).put("tagId", tagId).put("language", language);
            // The answer must hold a "token" object. If it does not, getJSONObject throws, and the
            // catch below reports the failure with code -1.
            return toDetails(call("POST", "/tokens", body).getJSONObject("token"));
        } catch (JSONException e) {
            throw new PushApiException(-1, "Malformed token: " + e.getMessage(), e);
        }
    }

    @Override
    public TokenDetails fetchTokenDetails(String deviceId, String pushToken, String memberId) throws PushApiException {
        try {
            // A null argument drops its parameter. For example, deviceId "d1", pushToken "t" and
            // memberId null give "/tokens?deviceId=d1&pushToken=t".
            return toDetails(call("GET", "/tokens?" + query("deviceId", deviceId, "pushToken", pushToken, "userId", memberId), null)
                    .getJSONObject("token"));
        } catch (JSONException e) {
            throw new PushApiException(-1, "Malformed token: " + e.getMessage(), e);
        }
    }

    @Override
    public void unregisterToken(String deviceId, String pushToken) throws PushApiException {
        // Only the success check in call matters here; the answer's body is discarded.
        call("DELETE", "/tokens?" + query("deviceId", deviceId, "pushToken", pushToken), null);
    }

    @Override
    public List<String> fetchTagIds(String memberId) throws PushApiException {
        // A missing or non-array "tagIds" gives an empty list rather than an error.
        JSONArray array = call("GET", tags(memberId), null).optJSONArray("tagIds");
        List<String> tagIds = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            tagIds.add(array.optString(i));
        }
        return tagIds;
    }

    @Override
    public void createTagIds(String memberId, List<String> tagIds) throws PushApiException {
        // Sends the same {"tagIds":[...]} body as updateTagIds; only the HTTP method differs.
        call("POST", tags(memberId), tagBody(tagIds));
    }

    @Override
    public void updateTagIds(String memberId, List<String> tagIds) throws PushApiException {
        call("PUT", tags(memberId), tagBody(tagIds));
    }

    @Override
    public void deleteTagIds(String memberId, List<String> tagIds) throws PushApiException {
        // The IDs travel as one comma-joined parameter, and the comma is then percent-encoded. For
        // example, ["a","b"] gives "?tagIds=a%2Cb", and an empty list gives "?tagIds=".
        call("DELETE", tags(memberId) + "?" + query("tagIds", String.join(",", tagIds)), null);
    }

    private static String tags(String memberId) {
        // The member ID is encoded as a single path segment, so a "/" inside it becomes %2F and
        // cannot add path levels.
        return "/members/" + Uri.encode(memberId) + "/tags";
    }

    private static JSONObject tagBody(List<String> tagIds) {
        try {
            // put only throws for a null key, so the checked exception is rethrown unchecked
            // instead of being declared.
            return new JSONObject().put("tagIds", new JSONArray(tagIds));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Arguments alternate name, value, name, value, so their count must be even; an odd count
     * reads past the end of the array.
     */
    private static String query(String... pairs) {
        Uri.Builder builder = new Uri.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                builder.appendQueryParameter(pairs[i], pairs[i + 1]);
            }
        }
        // getEncodedQuery is null when nothing was appended, for example when every value is null.
        // The endpoint then ends in a bare "?".
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    private static TokenDetails toDetails(JSONObject t) {
        // Absent string fields become null through the explicit fallback, while absent booleans
        // become false.
        return new TokenDetails(t.optString("appKey", null), t.optString("pushToken", null),
                t.optString("userId", null), t.optString("deviceId", null), t.optString("channel", null),
                t.optString("projectId", null), t.optBoolean("isNotificationAgreement"), t.optBoolean("isAdAgreement"),
                t.optBoolean("isNightAdAgreement"), t.optString("tagId", null), t.optString("createdDateTime", null),
                t.optString("updatedDateTime", null), t.optString("lastAccessedDateTime", null),
                t.optString("expiredDateTime", null));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until the stream reports its end. The try-with-resources
            // above closes the stream even when a read throws.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the body as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** One request; a server result code other than success becomes a PushApiException. */
    private JSONObject call(String method, String endpoint, JSONObject body) throws PushApiException {
        // Checked before any network work, so a missing URL costs no connection attempt.
        if (baseUrl == null) {
            throw new PushApiException(-1, "The push server URL is not set.", null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + endpoint).openConnection();
            connection.setRequestMethod(method);
            // The connect and read limits are separate, so a slow server can take up to about 5
            // seconds for each phase.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Only writes carry a body; GET and DELETE pass null, send no body and leave output
            // disabled.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // This sends the request and blocks until the status line arrives or a timeout throws.
            int status = connection.getResponseCode();
            // For status 400 and above, the body is on the error stream. Reading it lets the
            // server's JSON header still supply its resultCode; getErrorStream can be null when
            // there is no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new PushApiException(status, "Push server request failed: HTTP " + status, null);
            }
            JSONObject response = new JSONObject(read(in));
            JSONObject header = response.getJSONObject("header");
            // A missing isSuccessful counts as failure. resultCode falls back to the HTTP status,
            // so HTTP 200 with isSuccessful false and no resultCode yields code 200.
            if (!header.optBoolean("isSuccessful")) {
                throw new PushApiException(header.optInt("resultCode", status), header.optString("resultMessage"), null);
            }
            return response;
        } catch (IOException | JSONException e) {
            throw new PushApiException(-1, "Push server request failed: " + e.getMessage(), e);
        }
    }
}
