package com.cynovio.android.indicator.data;

import android.content.Context;

import com.cynovio.android.CynoVio;

/** The ID of this launch of the app. */
class ExtraInfoProvider implements IndicatorProvider {
    @Override
    public Object provide(Context context) {
        return CynoVio.getInstance().getLaunchedId();
    }
}
