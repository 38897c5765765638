package com.ixrorio.android.id.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.R;
import com.pridalio.android.hangameid.auth.AuthActivity;
import com.pridalio.android.hangameid.auth.AuthManager;
import com.pridalio.android.hangameid.server.IdServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example host's part for this bridge: Unity's call to UnityMessageReceiver.onReceive, Android's
 * start of the action activity the bridge opens and of the ID SDK's page (AuthActivity) it opens, and
 * the ID server stand-in (reached through the configUrl meta-data). The line's "user" plays the person
 * on that page: its fields are posted with the page's form ({"id","password"}, {"phone","smsCode"},
 * {"submit":true}), or {"cancel":true} closes it; the page's result goes back to the action activity.
 * After a login the host plays the game's server: it trades code and verifier for a token, which a
 * later line names as ${access_token}. What comes back is printed by the UnityPlayer stand-in. An
 * action activity still open is closed, as a user backing out would.
 */
public final class IxrorioReceiverHost {
    /** The token the game's server got for the last login (the host plays that server). */
    private static String accessToken = "";

    private IxrorioReceiverHost() {
    }

    /** Sets the ID SDK's configUrl meta-data to the stand-in and makes its next flow fetch the endpoints. The app is signed, as installed (its page reads it). */
    public static void pointIdSdkAt(IdServerStandIn server) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pkg.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        Shadow.<ShadowSigningInfo>extract(pkg.signingInfo).setSignatures(new Signature[]{new Signature("30820122")});
        ApplicationInfo info = pkg.applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("com.pridalio.android.hangameid.configUrl", server.configUrl());
        AuthManager.INSTANCE.setApiUrlFetched(false);
    }

    public static void receive(EngineHost host, IdServerStandIn server, String request, long wait) throws Exception {
        request = request.replace("${access_token}", accessToken);
        JsonObject user = JsonParser.parseString(request).getAsJsonObject().getAsJsonObject("user");
        int sent = host.sent().size();
        System.out.println("result: " + UnityMessageReceiver.onReceive(request));
        host.idle();
        Intent started = shadowOf(host.activity()).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().startsWith("com.ixrorio.")) {
            return;
        }
        System.out.println("started: " + started.getComponent().getClassName());
        ActivityController<? extends Activity> action = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        ShadowActivity.IntentForResult page = null;
        for (long end = System.currentTimeMillis() + wait; page == null && !action.get().isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            host.idle();
            page = shadowOf(action.get()).getNextStartedActivityForResult();
            if (page != null && page.intent.getComponent().equals(started.getComponent())) page = null;
        }
        if (page != null && !page.intent.getComponent().getClassName().equals(AuthActivity.class.getName())) {
            System.out.println("started: " + page.intent.getComponent().getClassName());
        } else if (page != null) {
            ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, page.intent).setup();
            host.idle();
            if (auth.get().isFinishing()) { // the SDK isn't initialized: the page finishes at once
                System.out.println("started: " + page.intent.getComponent().getClassName() + " finishing at once");
            } else {
                View view = auth.get().getSupportFragmentManager().getFragments().get(0).requireView();
                WebView web = view.findViewById(R.id.com_pridalio_android_ixrorio_auth_webview);
                System.out.println("started: " + page.intent.getComponent().getClassName() + " showing " + shadowOf(web).getLastLoadedUrl());
                if (user != null && user.has("cancel")) {
                    view.findViewById(R.id.com_pridalio_android_ixrorio_main_right_icon_layout).performClick();
                } else if (user != null) {
                    fill(web, user);
                }
            }
            if (auth.get().isFinishing()) {
                shadowOf(action.get()).receiveResult(page.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
            }
            auth.pause().stop().destroy();
        }
        for (long end = System.currentTimeMillis() + wait; !action.get().isFinishing() && user != null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            host.idle();
        }
        if (!action.get().isFinishing()) {
            System.out.println("closing " + action.get().getClass().getSimpleName() + " before it reports");
        }
        action.pause().stop().destroy();
        host.idle();
        for (String line : host.sent().subList(sent, host.sent().size())) {
            JsonObject data = line.contains("\"codeVerifier\"") ? JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject().getAsJsonObject("data") : null;
            if (data != null) {
                // The game's server trades the code for a token; a later line's ${access_token} is that token.
                HttpURLConnection answer = post(server.url("token"), "grant_type=authorization_code&client_id=" + IxrorioID.getConfiguration().getClientId()
                        + "&code=" + data.get("code").getAsString() + "&code_verifier=" + data.get("codeVerifier").getAsString());
                String body = body(answer);
                System.out.println("game server: " + body);
                JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("access_token");
                accessToken = token == null ? accessToken : token.getAsString();
            }
        }
    }

    /** The person posts the page's form with the user's fields; the page's redirect goes to the web view's client, and a link on the page it then shows is tapped. */
    private static void fill(WebView web, JsonObject user) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue().getAsString(), StandardCharsets.UTF_8));
        }
        String shown = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection answer = post(shown, form.toString());
        if (answer.getResponseCode() != 302) {
            System.out.println("the page answers " + answer.getResponseCode() + ": " + body(answer));
            return;
        }
        System.out.println("the page redirects to " + answer.getHeaderField("Location"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer.getHeaderField("Location"));
        if (!shown.equals(shadowOf(web).getLastLoadedUrl())) {
            Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(body((HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection()));
            if (link.find()) {
                System.out.println("tapping " + link.group(1) + " on " + shadowOf(web).getLastLoadedUrl());
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
            }
        }
    }

    /** Posts a form as a browser or a server does, not following a redirect. */
    public static HttpURLConnection post(String url, String form) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return post;
    }

    private static String body(HttpURLConnection answer) throws IOException {
        try (InputStream in = answer.getResponseCode() < 400 ? answer.getInputStream() : answer.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
