package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription status data backed by one JSON object. Equality and hashing use the text captured
 * at construction.
 */
public class MobillSubscriptionStatus {
    /**
     * 마켓 구분 속성 키
     */
    private static final String channelKey = "channel";
    /**
     * 스토어 구분 속성 키
     */
    private static final String marketIdKey = "marketId";
    /**
     * 사용자 ID 속성 키
     */
    private static final String userIdKey = "userId";
    /**
     * 결제 시퀀스 속성 키
     */
    private static final String paymentSeqKey = "paymentSeq";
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
     * 결제 ID 속성 키
     */
    private static final String paymentIdKey = "paymentId";
    /**
     * 연결 결제 ID 속성 키
     */
    private static final String originalPaymentIdKey = "originalPaymentId";
    /**
     * 엑세스 토큰 속성 키
     */
    private static final String accessTokenKey = "accessToken";
    /**
     * 가격 속성 키
     */
    private static final String priceKey = "price";
    /**
     * 화폐 단위 속성 키
     */
    private static final String currencyKey = "currency";
    /**
     * 결제 유형 속성 키
     */
    private static final String specialPurchaseTypeKey = "specialPurchaseType";
    /**
     * 결제 시간 속성 키
     */
    private static final String purchaseTimeMillisKey = "purchaseTimeMillis";
    /**
     * 만료 시간 속성 키
     */
    private static final String expiryTimeKey = "expiryTimeMillis";
    /**
     * 개발자 페이로드 속성 키
     */
    private static final String developerPayloadKey = "developerPayload";
    /**
     * 참조 상태 속성 키
     */
    private static final String referenceStatusKey = "referenceStatus";
    /**
     * 기타 속성을 제외한 모든 속성 키
     */
    private static final List<String> knownKeys = Arrays.asList(channelKey, marketIdKey, userIdKey,
            paymentSeqKey, productIdKey, productSeqKey, productTypeKey, paymentIdKey,
            originalPaymentIdKey, accessTokenKey, priceKey, currencyKey, specialPurchaseTypeKey,
            purchaseTimeMillisKey, expiryTimeKey, developerPayloadKey, referenceStatusKey);

    /**
     * 구독 상태 정보 JSON 문자열
     */
    private final String jsonString;
    /**
     * 구독 상태 정보 JSON 객체
     */
    private final JSONObject jsonObject;

    MobillSubscriptionStatus(String jsonString) throws JSONException {
        // A malformed string throws JSONException before any field is set.
        this(new JSONObject(jsonString));
    }

    MobillSubscriptionStatus(JSONObject jsonObject) {
        // The caller's object is stored as given, and its text is fixed here for equals, hashCode
        // and toString.
        this.jsonString = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        MobillSubscriptionStatus status = (MobillSubscriptionStatus) object;
        // Equality compares the captured text, so the same keys in another order compare unequal.
        return TextUtils.equals(jsonString, status.jsonString);
    }

    /**
     * Access Token 반환
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // The isNull check is needed because optString would turn an explicit JSON null into
        // "null". This getter and the other string getters return null for a missing key or a null
        // key.
        if (jsonObject.isNull(accessTokenKey)) {
            return null;
        }
        return jsonObject.optString(accessTokenKey, null);
    }

    /**
     * Developer Payload 반환
     *
     * @return Developer Payload
     */
    public String getDeveloperPayload() {
        if (jsonObject.isNull(developerPayloadKey)) {
            return null;
        }
        return jsonObject.optString(developerPayloadKey, null);
    }

    /**
     * 만료 시간 반환
     *
     * @return 만료 시간
     */
    public long getExpiryTime() {
        // An absent, null or non-numeric expiry reads as 0.
        if  (jsonObject.isNull(expiryTimeKey)) {
            return 0L;
        }
        return jsonObject.optLong(expiryTimeKey, 0L);
    }

    /**
     * 기타 속성을 반환
     *
     * @return 기타 속성
     * @throws JSONException JSON 오류
     */
    public Map<String, String> getExtras() throws JSONException {
        // The map is created only when the first unlisted key is found, so a status with only
        // known keys returns null.
        Iterator<String> iterator = jsonObject.keys();
        Map<String, String> map = null;

        while(iterator.hasNext()) {
            String key = iterator.next();

            // 개별 속성 중복 삭제
            if (knownKeys.contains(key)) {
                // knownKeys here has no appId or linkedPaymentId, unlike MobillPurchase, so those
                // keys appear in extras. It adds referenceStatus, which has its own getter.
                continue;
            }

            if (map == null) {
                map = new HashMap<>();
            }
            // getString coerces non-string values to text, e.g. 5 becomes "5".
            map.put(key, jsonObject.getString(key));
        }

        return map;
    }

    /**
     * 연결 결제 ID 반환
     *
     * @return 연결 결제 ID
     */
    public String getOriginalPaymentId() {
        if (jsonObject.isNull(originalPaymentIdKey)) {
            return null;
        }
        return jsonObject.optString(originalPaymentIdKey, null);
    }

    /**
     * 결제 ID 반환
     *
     * @return 결제 ID
     */
    public String getPaymentId() {
        if (jsonObject.isNull(paymentIdKey)) {
            return null;
        }
        return jsonObject.optString(paymentIdKey, null);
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
     * 가격 반환
     *
     * @return 가격
     */
    public float getPrice() {
        if (jsonObject.isNull(priceKey)) {
            return 0.0f;
        }
        // The value is narrowed to float, which keeps about 7 significant digits; for example,
        // 1234567.89 becomes 1234567.875. A non-numeric value reads as 0.
        return (float) jsonObject.optDouble(priceKey, 0.0);
    }

    /**
     * 화폐 단위 반환
     *
     * @return 화폐 단위
     */
    public String getPriceCurrencyCode() {
        if (jsonObject.isNull(currencyKey)) {
            return null;
        }
        return jsonObject.optString(currencyKey, null);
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
     * 상품 시퀀스 반환
     *
     * @return 상품 시퀀스
     */
    public String getProductSeq() {
        if (jsonObject.isNull(productSeqKey)) {
            return null;
        }
        return jsonObject.optString(productSeqKey, null);
    }

    /**
     * 상품 유형 반환
     *
     * @return 상품 유형
     */
    public String getProductType() {
        if (jsonObject.isNull(productTypeKey)) {
            return null;
        }
        return jsonObject.optString(productTypeKey, null);
    }

    /**
     * 결제 시간 반환
     *
     * @return 결제 시간
     */
    public long getPurchaseTime() {
        if  (jsonObject.isNull(purchaseTimeMillisKey)) {
            return 0L;
        }
        return jsonObject.optLong(purchaseTimeMillisKey, 0L);
    }

    /**
     * 결제 유형 반환
     *
     * @return 결제 유형
     */
    public String getPurchaseType() {
        // Unlike MobillPurchase, this returns the raw value without mapping "Sandbox" to "Test".
        if (jsonObject.isNull(specialPurchaseTypeKey)) {
            return null;
        }
        return jsonObject.optString(specialPurchaseTypeKey, null);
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
     * 구독 상태 반환
     *
     * @return 구독 상태
     */
    public String getSubscriptionStatus() {
        // The status comes from the "referenceStatus" key.
        if (jsonObject.isNull(referenceStatusKey)) {
            return null;
        }
        return jsonObject.optString(referenceStatusKey, null);
    }

    /**
     * 사용자 ID 반환
     *
     * @return 사용자 ID
     */
    public String getUserId() {
        if (jsonObject.isNull(userIdKey)) {
            return null;
        }
        return jsonObject.optString(userIdKey, null);
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    /**
     * 들여쓰기 하여 JSON 문자열 형식으로 변환
     *
     * @param indentSpace 들여쓰기 수
     * @return 들여쓰기 된 JSON 문자열
     */
    public String toJsonString(int indentSpace) {
        try {
            // A serialization failure is printed and returned as null.
            return jsonObject.toString(indentSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "MobillSubscriptionStatus: " + jsonString;
    }
}
