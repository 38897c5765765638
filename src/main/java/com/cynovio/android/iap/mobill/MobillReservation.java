package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reservation data backed by one JSON object. Getters read fields lazily, and equality and hashing
 * use the text captured at construction.
 */
public class MobillReservation {
    /**
     * 상품 ID 속성 키
     */
    private static final String productIdKey = "productId";
    /**
     * 스토어 구분 속성 키
     */
    private static final String marketIdKey = "marketId";
    /**
     * 패키지 명 속성 키
     */
    private static final String appIdKey = "appId";
    /**
     * 결제 시퀀스 속성 키
     */
    private static final String paymentSeqKey = "paymentSeq";
    /**
     * 사용자 ID 속성 키
     */
    private static final String userKeyKey = "userKey";
    /**
     * 예약 시간 속성
     */
    private static final String registerTimeKey = "registerTimeMillis";
    /**
     * 엑세스 토큰 속성 키
     */
    private static final String accessTokenKey = "accessToken";
    /**
     * 기타 속성을 제외한 모든 속성 키
     */
    private static final String[] keys =
            {productIdKey, marketIdKey, appIdKey, paymentSeqKey, userKeyKey, registerTimeKey, accessTokenKey};

    /**
     * 예약 정보 JSON 문자열
     */
    private final String jsonString;
    private final JSONObject jsonObject;

    /**
     * The caller's object is stored as given, and its text is fixed at this point.
     */
    MobillReservation(JSONObject reservationJson) {
        this.jsonString = reservationJson.toString();
        this.jsonObject = reservationJson;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        MobillReservation reservation = (MobillReservation) object;
        return TextUtils.equals(jsonString, reservation.jsonString);
    }

    /**
     * Access Token 반환
     *
     * @return Access Token
     */
    public String getAccessToken() {
        if (jsonObject.isNull(accessTokenKey)) {
            return null;
        }
        return jsonObject.optString(accessTokenKey, null);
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
     * 패키지 명 반환
     *
     * @return 패키지 명
     */
    public String getPackageName() {
        if (jsonObject.isNull(appIdKey)) {
            return null;
        }
        return jsonObject.optString(appIdKey, null);
    }

    /**
     * 결제 시퀀스 반환
     *
     * @return 결제 시퀀스
     */
    public String getPaymentSequence() {
        if (jsonObject.isNull(paymentSeqKey)) {
            return null;
        }
        return jsonObject.optString(paymentSeqKey, null);
    }

    /**
     * 상품 ID 반환
     *
     * @return 상품 ID
     */
    public String getProductId() {
        if (jsonObject.isNull(productIdKey)) {
            return null;
        }
        return jsonObject.optString(productIdKey, null);
    }

    /**
     * 예약 시간 반환
     *
     * @return 예약 시간
     */
    public long getReservationTime() {
        // The value is read from "registerTimeMillis". Absent, null or non-numeric values give 0.
        if  (jsonObject.isNull(registerTimeKey)) {
            return 0L;
        }
        return jsonObject.optLong(registerTimeKey, 0L);
    }

    /**
     * 스토어 구분 반환
     *
     * @return 스토어 구분
     */
    public String getStoreCode() {
        if (jsonObject.isNull(marketIdKey)) {
            return null;
        }
        return jsonObject.optString(marketIdKey, null);
    }

    /**
     * 사용자 ID 반환
     *
     * @return 사용자 ID
     */
    public String getUserId() {
        // The user ID is read from "userKey", not "userId" as in the purchase and subscription
        // classes, so renaming this key changes what is returned.
        if (jsonObject.isNull(userKeyKey)) {
            return null;
        }
        return jsonObject.optString(userKeyKey, null);
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    public String toJsonString(int indentSpace) {
        // A failure is returned as null without any logging, unlike the other toJsonString
        // methods.
        try {
            return jsonObject.toString(indentSpace);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }
}
