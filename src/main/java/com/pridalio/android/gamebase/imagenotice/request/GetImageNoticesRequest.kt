package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.request.ApiRequest

internal class GetImageNoticesRequest(categoryNames: List<String>?) :
    ApiRequest(
        "launching",
        API_NAME,
        GamebaseSystemInfo.getInstance().serverApiVersion, GamebaseSystemInfo.getInstance().appId,
        null,
        5
    ) {
    init {
        put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        put(
            "clientVersion",
            "" + GamebaseSystemInfo.getInstance().getAppVersion()
        )
        // !! throws NullPointerException here if the store code is null.
        put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode()!!)
        put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode())
        put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode()!!)
        put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice())
        put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM())
        // Only null turns filtering off; an empty list still sends filterCategory true with no
        // names.
        if (categoryNames == null) {
            put("filterCategory", false)
        } else {
            put("filterCategory", true)
            put("categoryNames", categoryNames)
        }
    }

    companion object {
        const val API_NAME = "getImageNotices"
    }
}
