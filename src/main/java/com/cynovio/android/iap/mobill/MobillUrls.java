/*
 * Picks the base URL for API calls. A forced URL from MobillConfig takes priority over everything
 * else. Otherwise the ALPHA and BETA zones each map to their own URL, and every other zone chooses
 * between the default and alternate URL by isSecondary.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

class MobillUrls {
    /**
     * Each URL string is merged from two fragments by StringMerger once, when the class loads.
     */
    private static final String alphaUrl = StringMerger.mergeStrings("hts/apaaiipcodtatcm", "tp:/lh-p-a.lu.os.o");
    private static final String betaUrl = StringMerger.mergeStrings("hts/bt-p-a.lu.os.o", "tp:/eaaiipcodtatcm");
    private static final String defaultUrl = StringMerger.mergeStrings("hts/aiipcodtatcm", "tp:/p-a.lu.os.o");
    private static final String alternateUrl = StringMerger.mergeStrings("hts/aiipacgl.osoe.e", "tp:/p-atc.sbtatvnnt");

    static URL getUrl(ServiceZone serviceZone, boolean isSecondary) throws MalformedURLException {
        URL forcedUrl = MobillConfig.getForcedUrl();
        if (forcedUrl != null) {
            return forcedUrl;
        }

        // Throws MalformedURLException if the merged string is not a valid URL.
        return new URL(getUrlString(serviceZone, isSecondary));
    }

    private static String getUrlString(ServiceZone serviceZone, boolean isSecondary) {
        if (ServiceZone.ALPHA.equals(serviceZone)) {
            return alphaUrl;
        }

        if (ServiceZone.BETA.equals(serviceZone)) {
            return betaUrl;
        }

        // Any zone other than ALPHA or BETA reaches this check, including a null zone, because
        // equals is called on the constant.
        if (isSecondary) {
            return alternateUrl;
        } else {
            return defaultUrl;
        }
    }
}
