package com.ixrorio.android.id.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.hangameid.auth.AuthManager;
import com.pridalio.android.hangameid.server.IdServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example host's part for this bridge: Unity's call to UnityMessageReceiver.onReceive, Android's
 * start of the action activity the bridge opens, and the ID server stand-in (reached through the
 * configUrl meta-data). What comes back later is printed by the UnityPlayer stand-in. An action
 * activity still open after the wait is closed, as a user backing out would.
 */
public final class IxrorioReceiverHost {
    private IxrorioReceiverHost() {
    }

    /** Sets the ID SDK's configUrl meta-data to the stand-in and makes its next flow fetch the endpoints. */
    public static void pointIdSdkAt(IdServerStandIn server) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("com.pridalio.android.hangameid.configUrl", server.configUrl());
        AuthManager.INSTANCE.setApiUrlFetched(false);
    }

    public static void receive(EngineHost host, IdServerStandIn server, String request, long wait) throws Exception {
        System.out.println("result: " + UnityMessageReceiver.onReceive(request));
        host.idle();
        Intent started = shadowOf(host.activity()).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().startsWith("com.ixrorio.")) {
            return;
        }
        ActivityController<? extends Activity> action = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        long end = System.currentTimeMillis() + wait;
        while (System.currentTimeMillis() < end && !action.get().isFinishing()) {
            host.idle();
            Thread.sleep(10);
        }
        ShadowActivity.IntentForResult page;
        while ((page = shadowOf(action.get()).getNextStartedActivityForResult()) != null) {
            if (!page.intent.getComponent().equals(started.getComponent())) {
                System.out.println("started: " + page.intent.getComponent().getClassName());
            }
        }
        if (!action.get().isFinishing()) {
            System.out.println("closing " + action.get().getClass().getSimpleName() + " before it reports");
            action.pause().stop().destroy();
        }
    }
}
