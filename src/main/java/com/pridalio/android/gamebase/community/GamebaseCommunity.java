/*
 * Opens the configured community URL in the web view manager. When a user id is given, it is
 * appended to the URL as a query parameter.
 */
package com.pridalio.android.gamebase.community;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.webview.WebViewManager;

/** The community page in the web view, told the logged-in user's id (the userId parameter). */
public class GamebaseCommunity {
    private final WebViewManager webViewManager;

    public GamebaseCommunity(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    public void openCommunity(Activity activity, String userId, CommunityConfiguration configuration,
                              GamebaseCallback onCloseCallback) {
        String url = configuration.getForcedURL();
        // A null userId leaves the URL unchanged. Otherwise a URL ending in "?a=1" with userId
        // "u1" ends in "?a=1&userId=u1", and the id is encoded by appendQueryParameter.
        if (userId != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("userId", userId).build().toString();
        }
        // showWebView gets the community error code and onCloseCallback; its other three arguments
        // are null.
        webViewManager.showWebView(activity, url, null, GamebaseError.UI_COMMUNITY_FAIL_ANDROID_DUPLICATED_VIEW,
                onCloseCallback, null, null);
    }
}
