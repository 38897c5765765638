/*
 * Supplies one indicator value for a context. If it throws, IndicatorCollector drops only that
 * value.
 */
package com.cynovio.android.indicator.data;

import android.content.Context;

public interface IndicatorProvider {
    Object provide(Context context) throws Exception;
}
