/*
 * Collects device and app details for the login SDK: a local IP address, user-agent strings, the
 * phone number, whether some activity handles an action, and the host package name. The phone,
 * operator, package-name and IP lookups catch and log exceptions. They return an empty string or,
 * for the IP, the loopback address instead of throwing.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pridalio.android.paycologin.auth.PaycoLoginConstants;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class AppInfoUtils {
    private static final String TAG = "AppInfoUtils";

    public static String getIpAddress() {
        return getIpAddress(true);
    }

    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order. The family is told apart only by whether the address text contains a colon.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // Example: the IPv6 text FE80::1%WLAN0 is cut at the percent sign
                                // to FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone
                                // suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        // Reached when no address of the requested family exists or enumeration throws, so even an
        // IPv6 request can get this IPv4 loopback text.
        return "127.0.0.1";
    }

    private static String getDefaultUserAgentByURLConnection() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return "";
        }
    }

    public static String getDefaultApiUserAgent() {
        String sdkVersion = "1.5.17";
        String appName = "PAYCOLOGINSDK";
        String appVersion = sdkVersion;
        String osCode = "Android";
        String deviceName = PaycoLoginConstants.DEVICE_MODEL;
        String cpId = "EMPTY";
        String availableInfo = "";

        // After the semicolon come pipe-separated fields: app name, app version, OS, OS version,
        // device model, the EMPTY placeholder and an empty trailing field. This gives text like
        // <agent>;PAYCOLOGINSDK|<version>|Android|<os>|<model>|EMPTY|. A null http.agent property
        // is formatted as the word null.
        return String.format("%1$s;%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s", getDefaultUserAgentByURLConnection(), appName, appVersion, osCode, PaycoLoginConstants.OS_VERSION, deviceName, cpId, availableInfo);
    }

    public static String getUserAgentString(WebView webView, String appName, String appVersion) {
        // Same layout as getDefaultApiUserAgent, but it starts with the WebView's own user agent
        // and uses the caller's app name and version.
        String v = String.format("%1$s;%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s", webView.getSettings()
                .getUserAgentString(), appName, appVersion, "Android", PaycoLoginConstants.OS_VERSION, PaycoLoginConstants.DEVICE_MODEL, "EMPTY", "");
        return v;
    }

    public static String getValidMobileNumber() {
        String networkOperatorName = getNetworkOperatorName();
        String mobileNumber = getRawMobileNumber();

        // A number is returned only when the operator name is also non-blank; otherwise the result
        // is the empty string even if a line number was read.
        if (StringUtils.isNotBlank(networkOperatorName) && StringUtils.isNotBlank(mobileNumber)) {
            return mobileNumber;
        }

        return "";
    }

    private static String getRawMobileNumber() {
        String mdn = "";
        try {
            TelephonyManager mMgr = ((TelephonyManager) PaycoLoginInstance.getInstance()
                    .getAppContext().getSystemService(Context.TELEPHONY_SERVICE));

            if (mMgr != null) {
                mdn = mMgr.getLine1Number();
            }

            if (StringUtils.isNotBlank(mdn))
                mdn = mdn.substring(mdn.length() - 10);

        } catch (Exception e) {
            // Any exception, such as a SecurityException when the phone permission is missing, is
            // logged and leaves whatever value was read so far.
            Logger.e(TAG, e.getMessage(), e);
        }

        return mdn;
    }

    private static String getNetworkOperatorName() {
        String operatorName = "";

        try {
            TelephonyManager mMgr = ((TelephonyManager) PaycoLoginInstance.getInstance()
                    .getAppContext().getSystemService(Context.TELEPHONY_SERVICE));

            // A null TelephonyManager throws here and is caught, yielding the empty name.
            operatorName = mMgr.getNetworkOperatorName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return operatorName;
    }

    public static boolean isExistIntentFilter(Context context, String intentString) {
        Intent i = new Intent(intentString);
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        // True when at least one activity resolves an implicit intent with this action.
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }

    public static String getCurrentAppPackageName() {
        String packageName = "";

        try {
            // Any exception from the SDK instance or its app context yields the empty string.
            packageName = PaycoLoginInstance.getInstance().getAppContext().getPackageName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return packageName;
    }
}
