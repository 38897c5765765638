package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import com.cynovio.android.iap.IapPurchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobill 결제 정보 DTO 모듈
 * <p>
 * Mobill 결제 정보 DTO 모듈
 */
public class MobillPurchase implements IapPurchase {
    /**
     * 마켓 구분 속성 키
     */
    private static final String channelKey = "channel";
    /**
     * 패키지 명 속성 키
     */
    private static final String appIdKey = "appId";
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
     * 재결제 결제 ID 속성 키
     */
    private static final String linkedPaymentIdKey = "linkedPaymentId";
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
    private static final String expiryTimeMillisKey = "expiryTimeMillis";
    /**
     * 개발자 페이로드 속성 키
     */
    private static final String developerPayloadKey = "developerPayload";
    /**
     * 기타 속성을 제외한 모든 속성 키
     */
    private static final List<String> knownKeys = Arrays.asList(channelKey, appIdKey, marketIdKey, userIdKey,
            paymentSeqKey, productIdKey, productSeqKey, productTypeKey, paymentIdKey, linkedPaymentIdKey,
            originalPaymentIdKey, accessTokenKey, priceKey, currencyKey, specialPurchaseTypeKey,
            purchaseTimeMillisKey, expiryTimeMillisKey, developerPayloadKey);

    /**
     * 결제 정보 JSON 문자열
     */
    private final String jsonString;
    /**
     * 결제 정보 JSON 객체
     */
    private final JSONObject jsonObject;

    /**
     * Mobill 결제 정보 DTO 모듈 생성자
     * <p>
     * Mobill 결제 정보 JSON 문자열로 MobillPurchase 를 생성한다.
     *
     * @param purchaseJson Mobill 결제 정보 JSON 문자열
     * @throws JSONException JSON 문자열 오류
     */
    MobillPurchase(String purchaseJson) throws JSONException {
        // A malformed string throws JSONException before any field is set.
        this(new JSONObject(purchaseJson));
    }

    /**
     * Mobill 결제 정보 DTO 모듈 생성자
     * <p>
     * Mobill 결제 정보 JSON 객체로 MobillPurchase 를 생성한다.
     *
     * @param purchaseJsonObject Mobill 결제 정보 JSON 객체
     */
    MobillPurchase(JSONObject purchaseJsonObject) {
        // The text is captured once and drives equals, hashCode and toString. Getters read the
        // caller's object, which is stored as given.
        jsonString = purchaseJsonObject.toString();
        jsonObject = purchaseJsonObject;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        MobillPurchase purchase = (MobillPurchase) object;
        // Equality compares the captured text, so the same content with a different key order
        // compares unequal.
        return TextUtils.equals(jsonString, purchase.jsonString);
    }

    /**
     * Access Token 반환
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // The isNull check is needed because optString would return an explicit JSON null as the
        // text "null". This getter and the other string getters return null for both a missing key
        // and a null key.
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
        // An absent, null or non-numeric value reads as 0. A numeric string such as "1700" is
        // parsed to 1700.
        if  (jsonObject.isNull(expiryTimeMillisKey)) {
            return 0L;
        }
        return jsonObject.optLong(expiryTimeMillisKey, 0L);
    }

    /**
     * 기타 속성을 반환
     *
     * @return 기타 속성
     * @throws JSONException JSON 문자열 오류
     */
    public Map<String, String> getExtras() throws JSONException {
        // The map is created only when the first unlisted key is found, so a purchase with only
        // known keys returns null, never an empty map.
        Iterator<String> iterator = jsonObject.keys();
        Map<String, String> map = null;

        while(iterator.hasNext()) {
            String key = iterator.next();

            // 개별 속성 중복 삭제
            if (knownKeys.contains(key)) {
                // Keys that have their own getter, including linkedPaymentId, are skipped so that
                // extras hold only the remaining properties.
                continue;
            }

            if (map == null) {
                map = new HashMap<>();
            }
            // getString coerces non-string values to text, so a number 5 is stored as "5" and a
            // nested object is stored as its JSON text.
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * 재결제 결제 ID 반환
     *
     * @return 재결제 결제 ID
     */
    public String getLinkedPaymentId() {
        if (jsonObject.isNull(linkedPaymentIdKey)) {
            return null;
        }
        return jsonObject.optString(linkedPaymentIdKey, null);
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
        // The value is narrowed to float, which keeps about 7 significant digits. For example,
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
        String type = null;
        if (!jsonObject.isNull(specialPurchaseTypeKey)) {
            type = jsonObject.optString(specialPurchaseTypeKey, null);
        }
        // "Sandbox" in any letter case is reported as "Test". A null type stays null, because
        // equalsIgnoreCase(null) is false. All other values pass through unchanged.
        if("Sandbox".equalsIgnoreCase(type)) {
            return "Test";
        }
        return type;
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
     * Mobill 결제 정보 JSON 객체를 들여쓰기 하여 문자열 형식으로 반환
     *
     * @param indentSpace 들여쓰기 공백 수
     * @return 들여쓰기 한 JSON 문자열 객체
     */
    public String toJsonString(int indentSpace) {
        try {
            // A serialization failure is printed and returned as null; it is not thrown.
            return jsonObject.toString(indentSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
