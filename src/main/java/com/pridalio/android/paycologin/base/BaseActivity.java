package com.pridalio.android.paycologin.base;

import android.app.Activity;

import com.pridalio.android.paycologin.util.NetworkStateUtils;
import com.pridalio.android.paycologin.util.UiThreadHelper;

/** Base of the SDK's activities: a plain Activity, so its 32-bit permission request codes stay valid. */
public class BaseActivity extends Activity {
    public boolean isDataConnected() {
        return NetworkStateUtils.isDataConnected(this);
    }

    public void showMsgNetworkAvailableOnUiThread() {
        UiThreadHelper.runOnUiThread(() -> NetworkStateUtils.showMsgNetworkAvailable(this));
    }
}
