package com.pridalio.android.gamebase.terms;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.webview.WebApiRequest;
import com.pridalio.android.gamebase.webview.WebViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Terms of service from the gateway (product "terms"). The terms view is the terms page in the
 * web view; the page agrees through gamebase://termsAgreed?agreed=seq,seq (the items agreed), which
 * sends the agreement and closes the view. The agreed version is kept, and launching sends it.
 */
public class GamebaseTerms {
    private static final String DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms";
    /**
     * Preference key of the agreed version. updateTerms writes it only on success, and isReady and
     * showTerms read it.
     */
    private static final String TERMS_VERSION = "terms_version";
    public static final String AGREE_SCHEME = "gamebase://termsAgreed";

    private final WebViewManager webViewManager;
    /**
     * True while a terms view this instance opened is showing. It is set before the view opens and
     * recomputed when the view closes.
     */
    private boolean showingTermsView;

    public GamebaseTerms(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    /** Whether a version of the terms has been agreed on this device. */
    public boolean isReady() {
        // A stored empty string counts the same as no agreement.
        return !ValidationUtil.isNullOrEmpty(PreferencesUtil.PreferencesValues.getString(TERMS_VERSION, null));
    }

    public boolean isShowingTermsView() {
        return showingTermsView;
    }

    public void queryTerms(GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        // On an error the result is null. Otherwise the body is parsed into a
        // GamebaseQueryTermsResult.
        new WebApiRequest("terms", "queryTerms").send(DOMAIN, (body, error) ->
                callback.onCallback(error == null ? ValueObject.fromJson(body, GamebaseQueryTermsResult.class) : null, error));
    }

    /** Shows the view unless the current version is agreed (and forceShow is off). */
    public void showTerms(Activity activity, GamebaseTermsConfiguration configuration,
                          GamebaseDataCallback<GamebaseDataContainer> callback) {
        // showTerms chains a terms query, a version check, the web view and an updateTerms call.
        // Each early exit replies with isTermsUIOpened false, and an opened view replies from its
        // close callback.
        new WebApiRequest("terms", "queryTerms").send(DOMAIN, (body, error) -> {
            if (error != null) {
                reply(callback, false, error);
                return;
            }
            GamebaseQueryTermsResult terms = ValueObject.fromJson(body, GamebaseQueryTermsResult.class);
            // A null configuration means forceShow off and no fixed font size.
            boolean forceShow = configuration != null && configuration.isForceShow();
            // Skipped only when the server's version equals the stored one. For example, "1.2"
            // stored and "1.2" served replies opened false with no error. With nothing stored,
            // getString gives null and the view is shown.
            if (!forceShow && terms.getTermsVersion().equals(PreferencesUtil.PreferencesValues.getString(TERMS_VERSION, null))) {
                reply(callback, false, null);
                return;
            }
            String url;
            try {
                // The URL is read from the raw body, not from the parsed result. Its absence is
                // reported as terms missing from the console.
                url = new JSONObject(body).getString("termsUrl");
            } catch (JSONException e) {
                reply(callback, false, GamebaseError.newError(DOMAIN, GamebaseError.UI_TERMS_NOT_EXIST_IN_CONSOLE, e));
                return;
            }
            GamebaseWebViewConfiguration view = new GamebaseWebViewConfiguration.Builder()
                    .setBackButtonVisible(false)
                    .enableFixedFontSize(configuration != null && configuration.isFixedFontSize())
                    .build();
            // A one-element array lets the agreement lambda record an error that the close
            // callback later reads, since Java lambdas capture only effectively final locals.
            GamebaseException[] updateError = new GamebaseException[1];
            // Captured before the flag is set, so the close callback knows whether a terms view
            // was already up.
            boolean termsViewOpen = showingTermsView;
            showingTermsView = true;
            // The duplicated-view code is handed to the manager as the error for a second view.
            // The close callback checks for that code.
            webViewManager.showWebView(activity, url, view, GamebaseError.UI_TERMS_ANDROID_DUPLICATED_VIEW,
                    closeError -> {
                        // A view refused as a duplicate leaves an open terms view showing.
                        showingTermsView = termsViewOpen && closeError != null
                                && closeError.getCode() == GamebaseError.UI_TERMS_ANDROID_DUPLICATED_VIEW;
                        // A close error takes precedence over an update error. With neither, the
                        // game gets opened true and no error.
                        reply(callback, true, closeError != null ? closeError : updateError[0]);
                    },
                    Collections.singletonList(AGREE_SCHEME),
                    (agreeUrl, e) -> updateTerms(terms.getTermsSeq(), terms.getTermsVersion(), agreements(terms, agreeUrl),
                            exception -> {
                                // Recorded first, because closing the view is what leads to the
                                // reply.
                                updateError[0] = exception;
                                webViewManager.closeWebView(activity);
                            }));
        });
    }

    /**
     * Each content becomes {"termsContentSeq":n,"agreed":bool} in the contents array. For example,
     * seqs 3 and 4 with only 3 agreed give two entries, true then false.
     */
    public void updateTerms(int termsSeq, String termsVersion, List<GamebaseTermsContent> contents,
                            GamebaseCallback callback) {
        JSONArray items = new JSONArray();
        try {
            for (GamebaseTermsContent content : contents) {
                items.put(new JSONObject().put("termsContentSeq", content.getTermsContentSeq())
                        .put("agreed", content.isAgreed()));
            }
        } catch (JSONException e) {
            callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.INVALID_PARAMETER, e));
            return;
        }
        new WebApiRequest("terms", "updateTerms").put("termsSeq", termsSeq).put("termsVersion", termsVersion)
                .put("contents", items).send(DOMAIN, (body, error) -> {
                    if (error == null) {
                        // Saved only on success. After that, isReady is true and showTerms skips
                        // the view for this version unless forceShow is set.
                        PreferencesUtil.PreferencesValues.putString(TERMS_VERSION, termsVersion);
                    }
                    callback.onCallback(error);
                });
    }

    /**
     * Marks each served content as agreed if its seq appears in the comma-separated agreed
     * parameter. For example, "agreed=3,5" against contents 3, 4 and 5 gives true, false, true. No
     * parameter marks all false. Matching is exact text, so " 5" with a space doesn't match.
     */
    private static List<GamebaseTermsContent> agreements(GamebaseQueryTermsResult terms, String agreeUrl) {
        String agreed = Uri.parse(agreeUrl).getQueryParameter("agreed");
        List<String> seqs = agreed == null ? Collections.emptyList() : Arrays.asList(agreed.split(","));
        List<GamebaseTermsContent> contents = new ArrayList<>();
        for (GamebaseQueryTermsResult.Content content : terms.getContents()) {
            contents.add(new GamebaseTermsContent(content.getTermsContentSeq(),
                    seqs.contains(String.valueOf(content.getTermsContentSeq()))));
        }
        return contents;
    }

    private static void reply(GamebaseDataCallback<GamebaseDataContainer> callback, boolean opened,
                              GamebaseException error) {
        if (callback != null) {
            // On error the data is null. Otherwise it is JSON such as {"isTermsUIOpened":true}.
            callback.onCallback(error != null ? null : new GamebaseDataContainer("{\"isTermsUIOpened\":" + opened + "}"), error);
        }
    }
}
