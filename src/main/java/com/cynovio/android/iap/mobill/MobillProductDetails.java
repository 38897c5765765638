package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import com.cynovio.android.iap.IapProduct;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobill 상품 정보 DTO 클래스
 * <p>
 * Mobill 상품 정보 DTO 모듈
 */
public class MobillProductDetails implements IapProduct {
    /**
     * 상품 ID 속성 키
     */
    private static final String productIdKey = "productId";
    /**
     * 상품 시퀀스 속성 키
     */
    private static final String productSeqKey = "productSeq";
    /**
     * 상품 유형 속성 키
     */
    private static final String productTypeKey = "productType";
    /**
     * 상품 이름 속성 키
     */
    private static final String productNameKey = "productName";
    /**
     * 사용 상태 속성 키
     */
    private static final String usingStatusKey = "usingStatus";
    /**
     * 기타 속성을 제외한 모든 속성 키
     */
    private static final String[] keys = {
            /** 상품 ID 속성 키 */
            productIdKey,

            /**  상품 시퀀스 속성 키 */
            productSeqKey,

            /** 상품 유형 속성 키 */
            productTypeKey,

            /** 상품 이름 속성 키 */
            productNameKey,

            /** 사용 상태 속성 키 */
            usingStatusKey
    };

    /** 상품 정보 JSON 문자열 */
    private final String jsonString;
    /** 상품 정보 JSON 객체 */
    private final JSONObject jsonObject;

    /**
     * Mobill 상품 정보 DTO 모듈 생성자
     * <p>
     * Mobill 상품 정보 JSON 문자열로 MobillProductDetails 를 생성한다.
     *
     * @param productDetailsJson Mobill 상품 정보 JSON 문자열 객체
     * @throws JSONException JSON 문자열 오류
     */
    MobillProductDetails(String productDetailsJson) throws JSONException {
        // A malformed string throws JSONException here, before any field is set.
        this(new JSONObject(productDetailsJson));
    }

    /**
     * Mobill 상품 정보 DTO 모듈 생성자
     * <p>
     * Mobill 상품 정보 JSON 객체로 MobillProductDetails 를 생성한다.
     *
     * @param productDetailsJson Mobill 상품 정보 JSON 객체
     */
    MobillProductDetails(JSONObject productDetailsJson) {
        // The text is captured once here and drives equals, hashCode and toString. Getters read
        // the stored object, which is the caller's instance.
        this.jsonString = productDetailsJson.toString();
        this.jsonObject = productDetailsJson;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        MobillProductDetails productDetails = (MobillProductDetails) object;
        // Equality compares the captured text, so the same keys in another order compare unequal,
        // e.g. {"a":1,"b":2} against {"b":2,"a":1}.
        return TextUtils.equals(jsonString, productDetails.jsonString);
    }

    /**
     * 기타 속성을 반환
     *
     * @return 기타 속성
     */
    public Map<String, Object> getExtras() {
        // Keys that have their own getter are removed, so only the other properties remain. When
        // nothing else is left the result is null, not an empty map.
        Map<String, Object> map = MobillUtils.JsonUtils.toMap(jsonObject);

        // 개별 속성 중복 삭제
        for (String key : keys) {
            map.remove(key);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * 상품 ID 를 반환
     *
     * @return 상품 ID
     */
    public String getId() {
        // The isNull check is needed because optString would turn an explicit JSON null into the
        // text "null". A missing key and a null key both give null here.
        if (jsonObject.isNull(productIdKey)) {
            return null;
        }
        return jsonObject.optString(productIdKey, null);
    }

    /**
     * 상품 시퀀스 를 반환
     *
     * @return 상품 시퀀스
     */
    public String getSequence() {
        if (jsonObject.isNull(productSeqKey)) {
            return null;
        }
        return jsonObject.optString(productSeqKey, null);
    }

    /**
     * 상품 이름 을 반환
     *
     * @return 상품 이름
     */
    public String getTitle() {
        if (jsonObject.isNull(productNameKey)) {
            return null;
        }
        return jsonObject.optString(productNameKey, null);
    }

    /**
     * 상품 유형 을 반환
     *
     * @return 상품 유형
     */
    public String getType() {
        if (jsonObject.isNull(productTypeKey)) {
            return null;
        }
        return jsonObject.optString(productTypeKey, null);
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    /**
     * 상품 활성화 상태 반환
     *
     * @return 상품 활성화 상태
     */
    public boolean isActivated() {
        // A missing or null status counts as inactive, as does any value other than "USE". The
        // match ignores case, so "use" is active and "USED" is not.
        String using = null;
        if (!jsonObject.isNull(usingStatusKey)) {
            using = jsonObject.optString(usingStatusKey, null);
        }
        return (using != null) && using.equalsIgnoreCase("USE");
    }

    /**
     * Mobill 상품 정보 JSON 객체를 들여쓰기 하여 문자열 형식으로 반환
     *
     * @param indentSpace 들여쓰기 공백 수
     * @return 들여쓰기 한 JSON 문자열 객체
     */
    public String toJsonString(int indentSpace) {
        // A serialization failure is printed and returned as null; it is not thrown.
        try {
            return jsonObject.toString(indentSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }
}
