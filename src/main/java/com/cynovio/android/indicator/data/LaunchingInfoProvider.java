package com.cynovio.android.indicator.data;

import android.content.Context;

import com.cynovio.android.CynoVio;

/** The service zone the launching configuration comes from. */
class LaunchingInfoProvider implements IndicatorProvider {
    @Override
    public Object provide(Context context) {
        return String.valueOf(CynoVio.getInstance().getServiceZone());
    }
}
