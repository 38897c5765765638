/*
 * Reads a boolean manifest meta-data flag. Only when the flag is true does it fetch the
 * advertising ID on a background AsyncTask, then pass the result back on the UI thread to saveAid,
 * which reports it through MemberApi.sendLogAid. Missing meta-data, a wrong value type, limited ad
 * tracking, a blank ID or an exception each end quietly, with at most a log line and no request.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;

public class AidUtils {
    private static final String TAG = "AidUtils";
    private static final String ENABLED_ADID_PROPERTY = "com.nhn.paycologin.advertisingIdEnabled";

    public static void sendLogAid(final Context context) {
        ApplicationInfo ai;
        try {
            // GET_META_DATA is what fills metaData; without it the null check below would always
            // exit.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (ai.metaData == null) {
            return;
        }

        Object enabledAdvertisingProp = ai.metaData.get(ENABLED_ADID_PROPERTY);

        if (enabledAdvertisingProp == null) {
            return;
        }

        // A manifest value written as true or false arrives as a Boolean; any other value type
        // only logs and stops.
        if (!(enabledAdvertisingProp instanceof Boolean)) {
            Logger.d(TAG, "advertisingIdEnabled metadata is not boolean type. Please check it.");
            return;
        }

        if ((Boolean) enabledAdvertisingProp) {
            try {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        boolean isLimitAdTrackingEnabled;
                        AdvertisingIdClient.Info adInfo;

                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                            isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            return "";
                        }

                        // No ID is reported when the user limits ad tracking; the empty result
                        // makes saveAid skip the request.
                        if (isLimitAdTrackingEnabled)
                            return "";

                        if (StringUtils.isBlank(adInfo.getId()))
                            return "";

                        return adInfo.getId();
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        Logger.d(TAG, "=====aid:" + response);

                        // Runs on the UI thread once the background lookup finishes, so saveAid is
                        // started from there.
                        AidUtils.saveAid(response);
                    }
                }.execute();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }

        } else {
            Logger.d(TAG, "advertisingIdEnabled is false.");
        }
    }

    private static void saveAid(final String aid) {
        // Blank IDs, including each empty-string fallback from the task, stop here, so this path
        // only sends a non-blank ID.
        if (!StringUtils.isNotBlank(aid))
            return;

        MemberApi.sendLogAid(aid, new HttpExecutor.OnResponseListener<String>() {
            @Override
            public void onSuccess(ApiResult<String> result) {
                Logger.d(TAG, "success save aid|response=" + result.getData());
            }

            @Override
            public void onFailure(Exception e) {
                Logger.e(TAG, "Error occurred in saveAid()|response=" + e.getMessage());
            }
        });
    }

}
