package com.pridalio.android.gamebase.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.stub.IapServer;
import com.cynovio.stub.LaunchingServer;
import com.cynovio.stub.LogCollector;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorio.android.id.unity.IxrorioReceiverHost;
import com.milevo.appguard.AppGuard;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.hangameid.server.IdServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example host (README): under Robolectric it starts GamebaseMainGameActivity as the launcher
 * activity, reads engine messages from the file named by -Dmessages (one JSON object a line:
 * scheme, handle, jsonData (a string, or JSON written as is), extraData, sync), hands each to
 * GamebaseEngine as Unity would, runs the main looper and prints every reply and every
 * UnitySendMessage, then the logs the log collector stand-in received. It presses the button of an
 * alert that a message shows, as the user would. It starts the stand-in servers first.
 * A line {"receiver":"appguard"} calls AppGuard's hooks as the game does at its start.
 * A line with "receiver":"ixrorio" is a request to the ID SDK's Unity bridge (IxrorioReceiverHost).
 * A line with "receiver":"cynovio" hands its "request" to the cloud SDK's Unity entry.
 * Run: mvn -B -q test -Dtest=ExampleHost [-Dmessages=examples/game.jsonl]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        long wait = Long.getLong("wait", 3000);
        try (EngineHost host = EngineHost.start()) {
            host.startGateway();
            LogCollector collector = LogCollector.start();
            LoggerConfig.setForcedUrl(collector.getUrl());
            LaunchingConfig.setForcedUrl(LaunchingServer.start().getUrl());
            IapServer iap = IapServer.start();
            iap.addProduct("gem_100", 1, "CONSUMABLE", "100 gems", true);
            iap.addProduct("vip", 2, "AUTO_RENEWABLE", "VIP", true);
            MobillConfig.setForcedUrl(new URL(iap.getUrl()));
            IdServerStandIn idServer = new IdServerStandIn();
            IxrorioReceiverHost.pointIdSdkAt(idServer);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/game.jsonl")))) {
                if (line.isBlank()) {
                    continue;
                }
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                System.out.println("> " + line);
                if (request.has("receiver") && request.get("receiver").getAsString().equals("appguard")) {
                    appGuardHooks(host);
                    continue;
                }
                if ("ixrorio".equals(text(request.get("receiver")))) {
                    IxrorioReceiverHost.receive(host, idServer, line, wait);
                    continue;
                }
                if (request.has("receiver") && request.get("receiver").getAsString().equals("cynovio")) {
                    CynoVioUnityPlugin.request(text(request.get("request")));
                    continue;
                }
                String scheme = request.get("scheme").getAsString();
                int handle = request.has("handle") ? request.get("handle").getAsInt() : 0;
                String message = EngineHost.message(scheme, handle, text(request.get("jsonData")), text(request.get("extraData")));
                if (request.has("sync") && request.get("sync").getAsBoolean()) {
                    System.out.println("sync reply: " + GamebaseEngine.requestSync(message));
                    continue;
                }
                GamebaseEngine.requestAsync(message);
                host.idle();
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    ShadowToast.reset();
                }
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("alert: " + shadowOf(dialog).getTitle() + " / "
                            + shadowOf(dialog).getMessage() + " (pressing its button)");
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                host.reply(handle, wait);
            }
            for (JSONObject log : collector.getLogs()) {
                System.out.println("log collector: " + log);
            }
            collector.stop();
            idServer.stop();
        }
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
