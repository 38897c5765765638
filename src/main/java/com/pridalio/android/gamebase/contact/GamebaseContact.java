/*
 * Asks the gateway, through a WebApiRequest for contact/getContactUrl, for the current user's
 * contact page URL. openContact then opens that URL in the web view. requestContactUrl builds the
 * request from Gamebase.getUserID() and the configuration's fields. openContact chains it to
 * showWebView, and if the request fails it passes the error to the close callback instead.
 */
package com.pridalio.android.gamebase.contact;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.webview.WebApiRequest;
import com.pridalio.android.gamebase.webview.WebViewManager;

import org.json.JSONObject;

/**
 * Customer contact: the gateway (contact.getContactUrl) gives the page's URL for the logged-in user;
 * openContact shows it in the web view.
 */
public class GamebaseContact {
    /**
     * Passed to WebApiRequest.send with this class's requests; it is the class's fully qualified
     * name.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.contact.GamebaseContact";
    private final WebViewManager webViewManager;

    public GamebaseContact(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    public void requestContactUrl(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
        // Both maps go in as JSONObject values, or as null when unset. The callback gets the URL
        // string or an error.
        new WebApiRequest("contact", "getContactUrl")
                .put("userId", Gamebase.getUserID())
                .put("userName", configuration.getUserName())
                .put("additionalURL", configuration.getAdditionalURL())
                .put("extraData", configuration.getExtraData() == null ? null : new JSONObject(configuration.getExtraData()))
                .put("additionalParameters", configuration.getAdditionalParameters() == null ? null
                        : new JSONObject(configuration.getAdditionalParameters()))
                .send(DOMAIN, callback);
    }

    /** The close callback gets the URL's error, or null when the page is closed. */
    public void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback onCloseCallback) {
        requestContactUrl(configuration, (url, error) -> {
            // On error the web view is never opened, and the close callback ends the flow at once.
            // So the close callback reports both failure and close.
            if (error != null) {
                onCloseCallback.onCallback(error);
                return;
            }
            // The url comes straight from the request result. showWebView gets the contact error
            // code together with the close callback.
            webViewManager.showWebView(activity, url, null, GamebaseError.UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW,
                    onCloseCallback, null, null);
        });
    }
}
