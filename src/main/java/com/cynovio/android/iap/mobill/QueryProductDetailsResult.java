package com.cynovio.android.iap.mobill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a product query: app fields plus a "productList" array of product entries.
 */
class QueryProductDetailsResult {
    /**
     * appSequence 속성 키
     */
    private static final String appSeqKey = "appSeq";
    /**
     * 앱 ID 속성 키
     */
    private static final String appIdKey = "appId";
    /**
     * 앱 사용 상태 속성 키
     */
    private static final String appUsingStatusKey = "appUsingStatus";

    /**
     * 상품 정보 조회 결과 JSON 문자열
     */
    private final String jsonString;
    private final JSONObject jsonObject;

    QueryProductDetailsResult(String queryProductDetailsJson) throws JSONException {
        this(new JSONObject(queryProductDetailsJson));
    }

    QueryProductDetailsResult(JSONObject queryProductDetailJson) {
        this.jsonString = queryProductDetailJson.toString();
        this.jsonObject = queryProductDetailJson;
    }

    /**
     * appSequence를 반환
     *
     * @return appSequence
     */
    long getAppSequence() {
        // An absent, null or non-numeric appSeq reads as 0.
        if (jsonObject.isNull(appSeqKey)) {
            return 0L;
        }
        return jsonObject.optLong(appSeqKey, 0L);
    }

    String getAppId() {
        if (jsonObject.isNull(appIdKey)) {
            return null;
        }
        return jsonObject.optString(appIdKey, null);
    }

    /**
     * 쿼리 상품 상세 정보 리스트를 반환
     *
     * @return 쿼리 상품 상세 정보 리스트
     * @throws JSONException JSONException이 발생시 에러 반환
     */
    List<MobillProductDetails> getProductDetailsList() throws JSONException {
        // getJSONArray throws when "productList" is missing or is not an array. An empty array
        // gives an empty list.
        JSONArray productArray = jsonObject.getJSONArray("productList");
        List<MobillProductDetails> productDetailsList = new ArrayList<>();

        for (int i = 0; i < productArray.length(); i++) {
            // getJSONObject throws on an element that is not an object, so one bad entry fails the
            // whole list.
            JSONObject productDetail = productArray.getJSONObject(i);
            if (productDetail != null) {
                productDetailsList.add(new MobillProductDetails(productDetail));
            }
        }
        return productDetailsList;
    }

    /**
     * 앱 활성화 여부를 반환
     *
     * @return 앱이 활성화 되어 있으면 true, 아니면  false
     */
    boolean isActivated() {
        String status = null;
        if (!jsonObject.isNull(appUsingStatusKey)) {
            status = jsonObject.optString(appUsingStatusKey, null);
        }

        // A missing or null status is inactive, and so is any value other than "USE". The match
        // ignores case.
        return status != null && status.equalsIgnoreCase("USE");
    }

    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + jsonString;
    }
}
