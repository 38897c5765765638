/*
 * Recognizes intent: and market: URLs seen in a WebView and launches them as Android activities.
 * isIntentOrMarketScheme tests a URL and handlingIntentOrMarketScheme launches it. The handler
 * parses intent URLs and falls back to the app store when the target package is not installed.
 */
package com.pridalio.android.paycologin.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.paycologin.log.Logger;

import java.net.URISyntaxException;

public class UrlSchemeUtils {
    private static final String TAG = "UrlSchemeUtils";
    
    private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    private static final String INTENT_PROTOCOL_START = "intent:";
    private static final String MARKET_PROTOCOL_START = "market:";

    private static boolean isIntentScheme(String url) {
        //intent 로 시작하면, intent scheme 
        if (url.startsWith(INTENT_PROTOCOL_START)){
            
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
            if (customUrlEndIndex < 0){
                return false;
            } else {
                String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                Logger.d(TAG, "customUrl :: " + customUrl);
                return true;
            }
        }
        
        return false;
    }
    
    private static boolean isMarketScheme(String url) {
        //market 으로 시작하면, market scheme 
        if (url.startsWith(MARKET_PROTOCOL_START)){
            return true;
        }
        
        return false;
    }
      
    /**
     * intent 혹은 market scheme 여부 확인
     *
     * @param url URL
     * @return intent scheme or market scheme
     */
    public static boolean isIntentOrMarketScheme(String url) {
        Logger.d(TAG, "isIntentOrMarketScheme : " + url);
        return isIntentScheme(url) || isMarketScheme(url);
    }
    
    /**
     * intent 혹은 market scheme 처리
     *
     * @param url URL
     */
    public static void handlingIntentOrMarketScheme(WebView webView, String url) {
        // Market is tested first, but the two prefixes cannot both match, so the order does not
        // change the outcome.
        if (isMarketScheme(url)){ //market scheme
            Logger.d(TAG, "market url : " + url);
            // NEW_TASK lets startActivity work when the WebView's context is not an activity.
            Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url));
            try {
                webView.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, "No activity found for market url : " + e.getMessage(), e);
            }
        } else if (isIntentScheme(url)) { //intent scheme
            Logger.d(TAG, "intent url : " + url);
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With BROWSABLE added and component and selector cleared, any explicit component
                // or selector written in the URL is ignored. Resolution then rests on the intent's
                // action, data, categories and package.
                intent.setComponent(null);
                intent.setSelector(null);
                String packageName = intent.getPackage();
                // An intent URL without a package launches nothing. If its package is not
                // installed, the intent from PackageUtils.createMarketIntent is started instead.
                if (packageName != null) {
                    Context context = webView.getContext();
                    if(PackageUtils.isInstalled(context, packageName)){
                        context.startActivity(intent);
                    } else {
                        context.startActivity(PackageUtils.createMarketIntent(packageName));
                    }
                }
            } catch (URISyntaxException | ActivityNotFoundException e) {
                Logger.e(TAG, "Raised exception when launching a application of the credit card : " + e.getMessage(), e);
            }
        }
    }
}
