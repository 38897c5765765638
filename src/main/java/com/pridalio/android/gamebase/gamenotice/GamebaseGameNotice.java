/*
 * Fetches game notice data from the gateway (gamenotice/getGameNotices) and opens the page URL it
 * carries in the web view. requestGameNoticeInfo parses the response body into GameNoticeInfo.
 * openGameNotice chains that to showWebView, and if the request fails it passes the error to the
 * close callback instead.
 */
package com.pridalio.android.gamebase.gamenotice;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.gamenotice.data.GameNoticeInfo;
import com.pridalio.android.gamebase.webview.WebApiRequest;
import com.pridalio.android.gamebase.webview.WebViewManager;

/** Game notices from the gateway (gamenotice.getGameNotices); openGameNotice shows their page in the web view. */
public class GamebaseGameNotice {
    private static final String DOMAIN = "com.pridalio.android.gamebase.gamenotice.GamebaseGameNotice";
    private final WebViewManager webViewManager;

    public GamebaseGameNotice(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    public void requestGameNoticeInfo(GameNoticeConfiguration configuration, GamebaseDataCallback<GameNoticeInfo> callback) {
        // The body is parsed only when there is no error; on error the callback gets null data
        // together with the error.
        new WebApiRequest("gamenotice", "getGameNotices").send(DOMAIN, (body, error) ->
                callback.onCallback(error == null ? ValueObject.fromJson(body, GameNoticeInfo.class) : null, error));
    }

    public void openGameNotice(Activity activity, GameNoticeConfiguration configuration, GamebaseCallback onCloseCallback) {
        requestGameNoticeInfo(configuration, (info, error) -> {
            // On error the web view is not opened, so the close callback gets the request error
            // instead of a close.
            if (error != null) {
                onCloseCallback.onCallback(error);
                return;
            }
            // getUrl returns the url field of the parsed JSON answer, which is the page shown.
            webViewManager.showWebView(activity, info.getUrl(), null, GamebaseError.UI_GAME_NOTICE_FAIL_ANDROID_DUPLICATED_VIEW,
                    onCloseCallback, null, null);
        });
    }
}
