package com.cynovio.android.launching;

import android.net.Uri;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.util.StringMerger;

import java.io.IOException;
import java.net.URL;

/**
 * 런칭의 설정 정보 조회를 위한 클라이언트입니다.
 */
class LaunchingApiClient {
    private static final String apiName = "LaunchingApi";
    /**
     * Each host is assembled once at class load by StringMerger from two parts.
     */
    private static final String productionBaseHost = StringMerger.mergeStrings(
            "ailccodtatcm", "p-n.lu.os.o");
    private static final String alphaBaseHost = StringMerger.mergeStrings(
            "apaailccodtatcm", "lh-p-n.lu.os.o");

    private static final int connectTimeoutMillis = 5000;
    private static final int readTimeoutMillis = 5000;

    private final ServiceZone zone;
    private final String apiVersion;
    private final String appKey;

    /**
     * Instantiates a new Launching api client.
     *
     * @param zone       the service zone
     * @param apiVersion the api version
     * @param appKey     the app key
     */
    LaunchingApiClient(ServiceZone zone, String apiVersion, String appKey) {
        this.zone = zone;
        this.apiVersion = apiVersion;
        this.appKey = appKey;
    }

    /**
     * Base URL의 Host 명을 가져옵니다.
     *
     * @param zone service zone
     * @return base host
     */
    private String getBaseHost(ServiceZone zone) {
        String baseHost = productionBaseHost;
        // Only ALPHA selects the alpha host; every other zone, including null, uses the production
        // host.
        if (ServiceZone.ALPHA == zone) {
            baseHost = alphaBaseHost;
        }
        return baseHost;
    }

    /**
     * 외부 설정 API를 호출합니다.
     *
     * @param subKeys configuration key
     * @return configuration response
     * @throws IOException the io exception
     */
    public ConfigurationResponse requestConfigurations(String... subKeys) throws IOException {
        String configUrl = buildConfigurationUrl(subKeys);
        return executeRequest(new URL(configUrl));
    }

    /**
     * 설정 API의 전체 URL을 생성합니다.
     *
     * @param subKeys configuration key
     * @return build Url
     */
    private String buildConfigurationUrl(String... subKeys) {
        String forcedUrl = LaunchingConfig.getForcedUrl();
        Uri.Builder builder = (forcedUrl != null ? Uri.parse(forcedUrl).buildUpon()
                : new Uri.Builder().scheme("https").authority(getBaseHost(zone)))
                .appendPath("launching")
                .appendPath(apiVersion)
                .appendPath("appkeys");
        builder.appendPath(appKey);
        builder.appendPath("configurations");

        // Keys are joined with dots, e.g. ("launching", "V1", "abc") gives "launching.V1.abc".
        StringBuilder subKey = new StringBuilder();
        if (subKeys != null) {
            for (String keyItem : subKeys) {
                subKey.append(keyItem).append(".");
            }
        }

        // Drops the trailing dot. With no keys, or a null array, the query is sent as an empty
        // subKey.
        if (subKey.length() > 0) {
            subKey.setLength(subKey.length() - 1);
        }

        // appendQueryParameter encodes the value, so dots and other characters pass through
        // unchanged in meaning.
        builder.appendQueryParameter("subKey", subKey.toString());
        return builder.toString();
    }

    /**
     * 설정 API를 실행합니다.
     *
     * @param url configuration link
     * @return configuration response
     * @throws IOException the io exception
     */
    private ConfigurationResponse executeRequest(URL url) throws IOException {
        // Connect and read each time out after 5000 ms, and a timeout surfaces as IOException to
        // the caller.
        DefaultHttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                .setUrl(url)
                .setMethod("GET")
                .setConnectTimeout(connectTimeoutMillis)
                .setReadTimeout(readTimeoutMillis)
                .build();

        return HttpClient.execute(httpRequest, ConfigurationResponse.class);
    }
}
