/*
 * Unity game activity that lets the activity-result registry claim each result first. Only results
 * no registered callback handled are forwarded to Gamebase, and any exception from that call is
 * logged as a warning, not propagated.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.unity3d.player.UnityPlayerGameActivity;

public class GamebaseMainGameActivity extends UnityPlayerGameActivity {

    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseMainGameActivity");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 개별 ActivityResult에서 호출되지 않은 결과를 Gamebase로 전송합니다.
        if (!getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            // Runs before Gamebase handles the result, so that handling proceeds with the
            // activity's state marked as not saved.
            onStateNotSaved();
            try {
                Gamebase.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
            }
        }
    }
}
