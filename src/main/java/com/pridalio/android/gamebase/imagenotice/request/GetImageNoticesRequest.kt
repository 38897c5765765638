/*
 * Builds the launching API request for image notices and fills every parameter from
 * GamebaseSystemInfo when it is constructed; a null category list turns the category filter off.
 */
package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.client.ApiRequest

internal class GetImageNoticesRequest(categoryNames: List<String>?) :
    ApiRequest(
        "launching",
        API_NAME,
        GamebaseSystemInfo.getInstance().serverApiVersion, GamebaseSystemInfo.getInstance().appId,
        null,
        5
    ) {
    init {
        putParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putParameter(
            "clientVersion",
            "" + GamebaseSystemInfo.getInstance().getAppVersion()
        )
        // The !! makes construction throw if the store code is null, and the same holds for the
        // device language two lines down.
        putParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode()!!)
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode())
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode()!!)
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice())
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM())
        // An empty list is not null, so it still sends filterCategory true along with an empty
        // categoryNames list.
        if (categoryNames == null) {
            putParameter("filterCategory", false)
        } else {
            putParameter("filterCategory", true)
            putParameter("categoryNames", categoryNames)
        }
    }

    companion object {
        const val API_NAME = "getImageNotices"
    }
}
