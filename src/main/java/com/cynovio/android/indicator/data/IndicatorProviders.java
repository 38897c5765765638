package com.cynovio.android.indicator.data;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cynovio.android.CynoVio;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.gms.AdvertisingInfo;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;

/**
 * 지표 수집을 위한 빌트인 지표 수집기를 제공하는 클래스입니다.
 */
public class IndicatorProviders {

    // 빌트인 지표 수집기들
    /**
     * SDK 버전을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkVersion = new IndicatorProvider() {
        // Each provider is a single static instance shared by every caller, so provide keeps no
        // state between calls.
        @Override
        public Object provide(Context context) {

            return CynoVioSdk.getSdkVersion();
        }
    };

    /**
     * SDK 구성 설정 값을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkConfig = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return CynoVio.getInstance().getConfig();
        }
    };

    /**
     * 기기 모델명을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider deviceModel = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return DeviceInfo.getDeviceModel();
        }
    };

    /**
     * 기기 제조사를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider deviceManufacturer = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return DeviceInfo.getDeviceManufacturer();
        }
    };

    /**
     * 화면 해상도 정보를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider displayResolution = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            // When no display metrics are available, the indicator value is null rather than a
            // partial string.
            DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
            if (metrics == null) {
                return null;
            }
            // Pixel width, then height, e.g. 1080 and 2340 give "1080x2340".
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
    };

    /**
     * OS 명을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider osName = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return DeviceInfo.getOsName();
        }
    };

    /**
     * OS 버전을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider osVersion = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return DeviceInfo.getOsVersion();
        }
    };

    /**
     * 앱 버전 명을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider appVersionName = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return ApplicationInfo.getVersionName(context);
        }
    };

    /**
     * 앱 패키지 명을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider packageName = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return ApplicationInfo.getPackageName(context);
        }
    };

    /**
     * 네트워크 연결 상태를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider networkType = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            // Only type codes 0 and 1 have names here; any other code gives null instead of a
            // label.
            switch (NetworkManager.getType(context)) {
                case 0:
                    return "Cellular";
                case 1:
                    return "Wi-Fi";
                default:
                    return null;
            }
        }
    };

    /**
     * 기기의 단말 IP 주소를 제공하는 지표 수집기 입니다.
     */
    public static final IndicatorProvider hostAddress = new IndicatorProvider() {
        // This is the only provider here that declares a checked exception, so callers of provide
        // must handle whatever getHostAddress throws.
        @Override
        public Object provide(Context context) throws Exception {
            return NetworkManager.getHostAddress();
        }
    };

    /**
     * 기기의 Android ID를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider androidId = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return DeviceInfo.getAndroidId(context);
        }
    };

    /**
     * 기기의 광고 ID를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider advertisingId = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            // Without advertising info the value is null; the ID is read only from a non-null
            // result.
            AdvertisingInfo adInfo = AdvertisingInfo.getAdvertisingInfo(context);
            if (adInfo == null) {
                return null;
            }
            return adInfo.getId();
        }
    };

    /**
     * SDK의 계정(Account) ID를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkAccountId = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            // Unlike the install, session and region values, the account ID is read with the
            // context.
            return CynoVio.getInstance().getAccountId(context);
        }
    };

    /**
     * SDK의 설치(Install) ID를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkInstallId = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return CynoVio.getInstance().getInstallId();
        }
    };

    /**
     * SDK의 세션(Session) ID를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkSessionId = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return CynoVio.getInstance().getSessionId();
        }
    };

    /**
     * SDK의 지역코드를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider sdkRegionCode = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return CynoVio.getInstance().getRegionCode();
        }
    };

    /**
     * 네트워크 사업자 명을 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider networkOperatorName = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return TelephonyInfo.getNetworkOperatorName(context);
        }
    };

    /**
     * MCCMNC를 제공하는 지표 수집기입니다.
     */
    public static final IndicatorProvider networkOperator = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            return TelephonyInfo.getNetworkOperator(context);
        }
    };

    /**
     * 기기의 Locale country 정보를 제공하는 지표 수집기입니다(예: KR).
     */
    public static final IndicatorProvider localeCountry = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            String country = LocaleUtil.getCountry();
            // Upper-casing gives the same form as simCountryIso, e.g. "kr" becomes "KR"; a null
            // country stays null.
            return country != null ? country.toUpperCase() : null;
        }
    };

    /**
     * 기기의 SIM country 정보를 제공하는 지표 수집기입니다(예: KR).
     */
    public static final IndicatorProvider simCountryIso = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            String country = TelephonyInfo.getSimCountryIso(context);
            // A null SIM country stays null; otherwise "kr" becomes "KR".
            return country != null ? country.toUpperCase() : null;
        }
    };

    /**
     * 기기의 Locale language 정보를 제공하는 지표 수집기입니다(예: ko).
     */
    public static final IndicatorProvider localeLanguage = new IndicatorProvider() {
        @Override
        public Object provide(Context context) {
            String language = LocaleUtil.getLanguage();
            // Lower-casing gives a fixed form, e.g. "KO" becomes "ko"; a null language stays null.
            return language != null ? language.toLowerCase() : null;
        }
    };

    /**
     * These three are also created once when the class loads and shared like the providers above.
     */
    public static final IndicatorProvider launchingProvider = new LaunchingProvider();

    public static final IndicatorProvider launchingInfoProvider = new LaunchingInfoProvider();

    public static final IndicatorProvider extraInfoProvider = new ExtraInfoProvider();
}
