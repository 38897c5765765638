// Stands for the Gamebase web services behind the gateway: terms (queryTerms, updateTerms, keeping
// each user's agreement while it runs), customer contact (getContactUrl), game notices
// (getGameNotices), and the plain pages of terms, contact, community and notices over HTTP.
package com.pridalio.gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

final class WebApis {
    private static final int TERMS_SEQ = 1;
    private static final String TERMS_VERSION = "1.0";
    private static final String[] TERMS_ITEMS = {"Terms of service", "Night-time push"};

    private final GatewayServer gateway;
    /** Agreed item seqs by user (the request's uuid). */
    private final Map<String, JSONObject> agreements = new ConcurrentHashMap<>();

    WebApis(GatewayServer gateway) {
        this.gateway = gateway;
        gateway.on("terms", "queryTerms", (header, parameter) -> queryTerms(header.optString("uuid")));
        gateway.on("terms", "updateTerms", (header, parameter) -> {
            if (parameter.getInt("termsSeq") != TERMS_SEQ) {
                throw new IllegalArgumentException("unregistered termsSeq " + parameter.getInt("termsSeq"));
            }
            JSONObject agreed = new JSONObject();
            JSONArray contents = parameter.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                agreed.put(String.valueOf(contents.getJSONObject(i).getInt("termsContentSeq")),
                        contents.getJSONObject(i).getBoolean("agreed"));
            }
            agreements.put(header.optString("uuid"), agreed);
            return new JSONObject();
        });
        gateway.on("contact", "getContactUrl", (header, parameter) -> {
            HttpUrl.Builder url = HttpUrl.get(gateway.pageUrl("contact" + parameter.optString("additionalURL")))
                    .newBuilder().addQueryParameter("uuid", header.optString("uuid"));
            for (String key : new String[]{"userId", "userName"}) {
                if (parameter.has(key)) {
                    url.addQueryParameter(key, parameter.getString(key));
                }
            }
            for (String key : new String[]{"extraData", "additionalParameters"}) {
                JSONObject values = parameter.optJSONObject(key);
                for (Iterator<String> names = values == null ? null : values.keys(); names != null && names.hasNext(); ) {
                    String name = names.next();
                    url.addQueryParameter(name, values.getString(name));
                }
            }
            return url.build().toString();
        });
        gateway.on("gamenotice", "getGameNotices", (header, parameter) -> new JSONObject()
                .put("url", gateway.pageUrl("notice") + "?appId=" + header.optString("appId"))
                .put("noticeList", new JSONArray().put(new JSONObject().put("noticeId", 1)
                        .put("title", "Notice for " + header.optString("appId")))));
    }

    private JSONObject queryTerms(String uuid) throws Exception {
        JSONObject agreed = agreements.getOrDefault(uuid, new JSONObject());
        JSONArray contents = new JSONArray();
        for (int seq = 1; seq <= TERMS_ITEMS.length; seq++) {
            contents.put(new JSONObject().put("termsContentSeq", seq).put("name", TERMS_ITEMS[seq - 1])
                    .put("required", seq == 1).put("agreed", agreed.optBoolean(String.valueOf(seq))));
        }
        return new JSONObject().put("termsSeq", TERMS_SEQ).put("termsVersion", TERMS_VERSION)
                .put("termsCountryType", "KOREA").put("contents", contents)
                .put("termsUrl", gateway.pageUrl("terms") + "?termsSeq=" + TERMS_SEQ);
    }

    /** A plain page: its path, its query parameters, and links to the web view's schemes. */
    static String page(HttpUrl url) {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(url.encodedPath()).append("</h1>");
        for (String name : url.queryParameterNames()) {
            page.append("<p>").append(name).append(": ").append(url.queryParameter(name)).append("</p>");
        }
        if (url.encodedPath().startsWith("/terms")) {
            page.append("<p><a href=\"gamebase://termsAgreed?agreed=1,2\">Agree to all</a></p>");
        }
        return page.append("<p><a href=\"gamebase://dismiss\">Close</a></p></body></html>").toString();
    }
}
