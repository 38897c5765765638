package com.cynovio.android.indicator.data;

import android.content.Context;

import com.cynovio.android.CynoVio;

/** The app key the launching configuration is fetched for. */
class LaunchingProvider implements IndicatorProvider {
    @Override
    public Object provide(Context context) {
        return CynoVio.getInstance().getAppKey();
    }
}
