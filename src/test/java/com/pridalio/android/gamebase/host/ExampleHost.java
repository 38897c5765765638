package com.pridalio.android.gamebase.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.push.standin.PushServerStandIn;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.stub.IapServer;
import com.cynovio.stub.LaunchingServer;
import com.cynovio.stub.LogCollector;
import com.facebook.FacebookSdk;
import com.facebook.standin.GraphServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixrorio.android.id.unity.IxrorioReceiverHost;
import com.milevo.appguard.AppGuard;
import com.navercorp.nid.NaverIdLoginSDK;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.push.notification.receiver.GamebasePushMessageReceiver;
import com.pridalio.android.hangameid.auth.AuthActivity;
import com.pridalio.android.hangameid.server.IdServerStandIn;
import com.pridalio.android.paycologin.auth.PaycoLoginAuthWebViewActivity;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.standin.AdvertisingIdService;
import com.pridalio.android.paycologin.standin.PaycoLoginServer;
import com.pridalio.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example host (README): under Robolectric it starts GamebaseMainGameActivity as the launcher
 * activity, reads engine messages from the file named by -Dmessages (one JSON object a line:
 * scheme, handle, jsonData (a string, or JSON written as is), extraData, sync, user), hands each to
 * GamebaseEngine as Unity would, runs the main looper and prints every reply and every
 * UnitySendMessage, then the logs the log collector stand-in received. It starts the stand-in servers
 * first. After each line it does Android's part (starts the activities the code started, prints what
 * they show, closes them once they finish, shows notifications) and the person's: presses an alert's
 * button, and acts as a line's "user" says in a sign-in activity. Lines with a "receiver" go to the
 * game's other entry points (appguard, ixrorio, cynovio), the open web page (page), the dialog on
 * screen (dialog: tap "image" or a button's text), the consoles
 * (gateway, launching), FCM (fcm) or the clock (clock). ${NAME} in a line is the field NAME of the
 * last reply.
 * Run: mvn -B -q test -Dtest=ExampleHost [-Dmessages=examples/game.jsonl]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** An activity Android started for the code: its intent, and whether the starter waits for its result. */
    private static final class Open {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;
        String shown;

        Open(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    private final List<Open> open = new ArrayList<>();
    private EngineHost host;
    private GraphServer graph;
    private long wait;
    private String syncReply;
    private int notifications;
    private int said;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        wait = Long.getLong("wait", 3000);
        try (EngineHost host = EngineHost.start()) {
            this.host = host;
            GatewayServer gateway = host.startGateway();
            LogCollector collector = LogCollector.start();
            LoggerConfig.setForcedUrl(collector.getUrl());
            LaunchingServer launching = LaunchingServer.start();
            LaunchingConfig.setForcedUrl(launching.getUrl());
            IapServer iap = IapServer.start();
            iap.addProduct("gem_100", 1, "CONSUMABLE", "100 gems", true);
            iap.addProduct("vip", 2, "AUTO_RENEWABLE", "VIP", true);
            MobillConfig.setForcedUrl(new URL(iap.getUrl()));
            IdServerStandIn idServer = new IdServerStandIn();
            IxrorioReceiverHost.pointIdSdkAt(idServer);
            graph = new GraphServer();
            FacebookSdk.setFacebookDomain(GraphServer.DOMAIN);
            PaycoLoginServer payco = PaycoLoginServer.start();
            gateway.auth.idPUrl("payco", payco.url()); // where the gateway asks an IdP for a token's user
            gateway.auth.idPUrl("ixrorio", idServer.url("token"));
            PushServerStandIn push = new PushServerStandIn();
            Application app = host.activity().getApplication();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData.putString(PaycoLoginConfig.SERVER_URL_META_DATA, payco.url());
            info.applicationInfo.metaData.putString("com.cynovio.sdk.push.serverUrl", push.url());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                    new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService("ad-id-1", false));
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install
            // The manifest's providers are created at process start (Robolectric leaves it to the host).
            String provider = "com.pridalio.android.gamebase.gamebasepushinitprovider";
            Robolectric.setupContentProvider(Class.forName(app.getPackageManager().resolveContentProvider(provider, 0).name)
                    .asSubclass(ContentProvider.class), provider);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/game.jsonl")))) {
                if (line.isBlank()) {
                    continue;
                }
                line = withReplyValues(line);
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                System.out.println("> " + line);
                String receiver = text(request.get("receiver"));
                if (receiver == null && request.has("scheme")) {
                    engine(request);
                    continue;
                }
                switch (String.valueOf(receiver)) {
                    case "appguard":
                        appGuardHooks(host);
                        break;
                    case "ixrorio":
                        IxrorioReceiverHost.receive(host, idServer, line, wait);
                        shadowOf(host.activity()).clearNextStartedActivities(); // the bridge's activities were its own
                        break;
                    case "gateway":
                        gatewayConsole(gateway, request);
                        break;
                    case "launching":
                        launching.setConfiguration(text(request.get("appKey")), text(request.get("configuration")));
                        break;
                    case "cynovio":
                        CynoVioUnityPlugin.request(text(request.get("request")));
                        settle(0, null);
                        break;
                    case "page":
                        tap(text(request.get("link")));
                        settle(0, null);
                        break;
                    case "dialog":
                        tapDialog(text(request.get("tap")));
                        settle(0, null);
                        break;
                    case "fcm":
                        fcm(request);
                        settle(0, null);
                        break;
                    case "clock":
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(request.get("advance").getAsLong()));
                        settle(0, null);
                        break;
                    default:
                        System.out.println("skipped: no scheme and no known receiver");
                }
            }
            awaitLogsInFlight();
            for (JSONObject log : collector.getLogs()) {
                System.out.println("log collector: " + log);
            }
            for (Open each : open) {
                each.controller.pause().stop().destroy();
            }
            collector.stop();
            idServer.stop();
            graph.close();
            payco.stop();
            push.stop();
        }
    }

    /** An engine message, as Unity sends it; a "user" field says what the person does in the sign-in it starts. */
    private void engine(JsonObject request) throws Exception {
        String scheme = request.get("scheme").getAsString();
        int handle = request.has("handle") ? request.get("handle").getAsInt() : 0;
        String message = EngineHost.message(scheme, handle, text(request.get("jsonData")), text(request.get("extraData")));
        syncReply = null;
        if (request.has("sync") && request.get("sync").getAsBoolean()) {
            syncReply = GamebaseEngine.requestSync(message);
            System.out.println("sync reply: " + syncReply);
            return;
        }
        JsonObject user = request.has("user") ? request.getAsJsonObject("user") : null;
        if (user != null) {
            NaverIdLoginSDK.setNextLogin(user.has("token") ? user.get("token").getAsString() : null);
        }
        GamebaseEngine.requestAsync(message);
        settle(handle, user);
    }

    /**
     * Android's and the person's part, until nothing more happens and the reply to handle came (0: something
     * happened), an activity waits for the person, or the wait ran out.
     */
    private void settle(int handle, JsonObject user) throws Exception {
        int opened = open.size();
        int before = said + host.sent().size();
        for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; Thread.sleep(10)) {
            int seen = said + host.sent().size();
            host.idle();
            if (ShadowToast.getLatestToast() != null) {
                say("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                say("alert: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage() + " (pressing its button)");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
                say("dialog: " + dialog.getClass().getName());
            }
            lastDialog = dialog;
            startActivities();
            if (user != null && open.size() > opened) {
                act(open.get(open.size() - 1).controller.get(), user);
                user = null;
            }
            closeFinished();
            showNotifications();
            boolean quiet = said + host.sent().size() == seen;
            boolean done = handle != 0 ? host.reply(handle, 0) != null : seen != before;
            boolean awaitsPerson = user == null && open.size() > opened
                    && !open.get(open.size() - 1).controller.get().isFinishing();
            if (quiet && (done || awaitsPerson)) {
                break;
            }
        }
        host.idle();
    }

    private void say(String text) {
        System.out.println(text);
        said++;
    }

    /** Starts each activity the code started, as Android would; a browser intent is shown by its data. */
    private void startActivities() throws Exception {
        ShadowActivity game = shadowOf(host.activity());
        for (Intent intent; (intent = game.getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = game.peekNextStartedActivityForResult();
            boolean result = forResult != null && forResult.intent.filterEquals(intent);
            if (result) {
                game.getNextStartedActivityForResult();
            }
            if (intent.getComponent() == null) {
                say("browser: " + intent.getDataString());
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (result) {
                shadowOf(controller.get()).setCallingActivity(host.activity().getComponentName());
            }
            open.add(new Open(controller.setup(), intent, result));
            TextView title = first(controller.get().getWindow().getDecorView(), TextView.class);
            say("activity: " + type.getName() + (title == null ? "" : " titled " + title.getText()));
        }
        for (Open each : open) {
            WebView web = page(each.controller.get());
            String shown = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (shown != null && !shown.equals(each.shown)) {
                each.shown = shown;
                say("  " + each.controller.get().getClass().getSimpleName() + " shows " + shown);
            }
        }
    }

    /** Hands the result of each activity that finished to the game activity and destroys it. */
    private void closeFinished() {
        for (Open each : new ArrayList<>(open)) {
            Activity activity = each.controller.get();
            if (activity.isFinishing()) {
                open.remove(each);
                each.controller.pause().stop().destroy();
                say("closed: " + activity.getClass().getName() + " (result " + shadowOf(activity).getResultCode() + ")");
                if (each.forResult) {
                    shadowOf(host.activity()).receiveResult(each.intent, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
            }
        }
    }

    /** The person in a sign-in activity: what user says (IdPLoginTest plays the same parts). */
    private void act(Activity activity, JsonObject user) throws Exception {
        boolean cancel = user.has("cancel") && user.get("cancel").getAsBoolean();
        if (cancel) {
            activity.onBackPressed();
        } else if (activity.getClass().getName().equals("com.facebook.FacebookActivity")) {
            // Facebook's login page redirects with a token of the Graph stand-in's and the user id in its signed request.
            String id = user.get("id").getAsString();
            tap("fbconnect://success#expires_in=3600&access_token=" + graph.newToken(id, user.get("name").getAsString())
                    + "&signed_request=sig." + URLEncoder.encode(Base64.getEncoder().withoutPadding()
                    .encodeToString(("{\"user_id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        } else if (activity instanceof PaycoLoginAuthWebViewActivity) {
            WebView web = page(activity);
            String html;
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            tap(find(html, "action=\"([^\"]*)\"") + "?code=" + find(html, "name=\"code\" value=\"([^\"]*)\"")
                    + "&state=" + find(html, "name=\"state\" value=\"([^\"]*)\""));
        } else if (activity instanceof AuthActivity) {
            HttpURLConnection post = IxrorioReceiverHost.post(shadowOf(page(activity)).getLastLoadedUrl(),
                    "id=" + user.get("id").getAsString() + "&password=" + user.get("password").getAsString());
            say("  form posted: " + post.getResponseCode());
            tap(post.getHeaderField("Location"));
        }
    }

    /** The open web page follows link as on a tap: its client may handle it, else the page loads it. */
    private void tap(String link) {
        for (int i = open.size() - 1; i >= 0; i--) {
            WebView web = page(open.get(i).controller.get());
            if (web != null) {
                boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
                say("  link " + (handled ? "handled by the app: " : "loaded: ") + link);
                if (!handled) {
                    web.loadUrl(link);
                }
                return;
            }
        }
        say("  no web page is open");
    }

    /** The person on the dialog on screen taps its image ("image") or the button that shows target. */
    private void tapDialog(String target) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing() && "image".equals(target)) {
            found.add(first(dialog.getWindow().getDecorView(), ImageView.class));
        } else if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, target, View.FIND_VIEWS_WITH_TEXT);
        }
        if (found.isEmpty() || found.get(0) == null) {
            say("  no " + target + " on a dialog on screen");
            return;
        }
        say("  tapping " + target);
        found.get(0).performClick();
    }

    /** The web page an activity shows, in its window or in a dialog. */
    private static WebView page(Activity activity) {
        WebView web = first(activity.getWindow().getDecorView(), WebView.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return web != null || dialog == null || !dialog.isShowing() ? web : first(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** The first view of type in the tree under view that shows something (a text, or a page). */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && (!(view instanceof TextView) || ((TextView) view).getText().length() > 0)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The gateway's console: launchingStatus {code, message}, launchingInfo {key: value}, push {type, body},
     * ban (message), imageNotices {type, pageList}.
     */
    private static void gatewayConsole(GatewayServer gateway, JsonObject request) throws Exception {
        if (request.has("launchingStatus")) {
            JsonObject status = request.getAsJsonObject("launchingStatus");
            gateway.setLaunchingStatus(status.get("code").getAsInt(), status.get("message").getAsString());
        }
        if (request.has("launchingInfo")) {
            for (Map.Entry<String, JsonElement> field : request.getAsJsonObject("launchingInfo").entrySet()) {
                gateway.putLaunchingInfo(field.getKey(),
                        field.getValue().isJsonNull() ? null : new JSONTokener(field.getValue().toString()).nextValue());
            }
        }
        if (request.has("push")) {
            JsonObject push = request.getAsJsonObject("push");
            gateway.push(push.get("type").getAsString(), new JSONTokener(String.valueOf(push.get("body"))).nextValue());
        }
        if (request.has("ban")) {
            gateway.auth.ban(Gamebase.getUserID(), request.get("ban").getAsString());
        }
        if (request.has("imageNotices")) {
            JsonObject notices = request.getAsJsonObject("imageNotices");
            gateway.setImageNotices(notices.get("type").getAsString(), new JSONArray(notices.get("pageList").toString()));
        }
    }

    /** FCM: hands a token or a message to the app's messaging service. */
    private static void fcm(JsonObject request) {
        GamebasePushMessageReceiver service = Robolectric.setupService(GamebasePushMessageReceiver.class);
        if (request.has("token")) {
            service.onNewToken(request.get("token").getAsString());
        }
        if (request.has("data")) {
            RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.example");
            for (Map.Entry<String, JsonElement> field : request.getAsJsonObject("data").entrySet()) {
                message.addData(field.getKey(), text(field.getValue()));
            }
            service.onMessageReceived(message.build());
        }
    }

    /** Prints each notification posted since the last look, as the device shows it. */
    private void showNotifications() {
        List<Notification> posted = shadowOf(host.activity().getSystemService(NotificationManager.class)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Bundle extras = posted.get(notifications).extras;
            say("notification: " + extras.get(Notification.EXTRA_TITLE) + " / " + extras.get(Notification.EXTRA_TEXT));
        }
    }

    /** ${NAME}: the value of field NAME in the latest reply that has one (JSON strings searched too). */
    private String withReplyValues(String line) {
        Matcher names = Pattern.compile("\\$\\{(\\w+)}").matcher(line);
        StringBuilder out = new StringBuilder();
        while (names.find()) {
            JsonElement value = null;
            List<String> sent = host.sent();
            for (int i = sent.size(); value == null && i >= 0; i--) {
                String reply = i == sent.size() ? syncReply : sent.get(i).substring(sent.get(i).indexOf(' ') + 1);
                value = reply == null ? null : field(new JsonPrimitive(reply), names.group(1));
            }
            if (value == null) {
                continue; // a name no reply holds stays for the line's receiver
            }
            String quoted = new JsonPrimitive(value.isJsonPrimitive() ? value.getAsString() : value.toString()).toString();
            names.appendReplacement(out, Matcher.quoteReplacement(quoted.substring(1, quoted.length() - 1)));
        }
        return names.appendTail(out).toString();
    }

    private static JsonElement field(JsonElement value, String name) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String text = value.getAsString().trim();
            try {
                return text.startsWith("{") || text.startsWith("[") ? field(JsonParser.parseString(text), name) : null;
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        if (value.isJsonObject() && value.getAsJsonObject().has(name)) {
            return value.getAsJsonObject().get(name);
        }
        Iterable<JsonElement> children = value.isJsonArray() ? value.getAsJsonArray()
                : value.isJsonObject() ? value.getAsJsonObject().asMap().values() : List.of();
        for (JsonElement child : children) {
            JsonElement found = field(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until no cloud SDK thread is at work, so that no log is on its way (the main looper's posts run first). */
    private void awaitLogsInFlight() throws InterruptedException {
        long end = System.currentTimeMillis() + wait;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            host.idle();
            quiet = sending() ? 0 : quiet + 1;
        }
    }

    private static boolean sending() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.cynovio.android.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** The game's calls of AppGuard's hooks at its start. getPackageDir is reached through JNI, which ignores access. */
    private static void appGuardHooks(EngineHost host) throws Exception {
        Activity activity = host.activity();
        Application app = activity.getApplication();
        ShadowLog.stream = System.out;
        AppGuard.timeCheck(app);
        AppGuard.checkTimer();
        System.out.println("timeCheck/checkTimer: sizeLimit=" + AppGuard.sizeLimit);
        AppGuard.getExtraInfo(activity);
        Method packageDir = AppGuard.class.getDeclaredMethod("getPackageDir", Application.class);
        packageDir.setAccessible(true);
        System.out.println("getPackageDir: " + packageDir.invoke(null, app));
        System.out.println("gis(own apk): " + AppGuard.gis(activity.getPackageCodePath()));
        System.out.println("gsr: " + AppGuard.gsr(activity));
        System.out.println("gis(README.md): " + AppGuard.gis("README.md"));
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
