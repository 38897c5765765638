package com.cynovio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an API reply. A "header" object is mandatory, while "result" and its "traceError" are
 * optional.
 */
class MobillResponse {
    /**
     * 결과 헤더 속성 키
     */
    private static final String headerKey = "header";
    /**
     * 결과 속성 키
     */
    private static final String resultKey = "result";
    /**
     * 트레이스 에러 속성 키
     */
    private static final String traceErrorKey = "traceError";
    /**
     * 결과 코드 속성 키
     */
    private static final String resultCodeKey = "resultCode";
    /**
     * 결과 메시지 속성 키
     */
    private static final String resultMessageKey = "resultMessage";
    /**
     * 트레이스 에러 코드 속성 키
     */
    private static final String codeKey = "code";
    /**
     * 트레이스 에러 메시지 속성 키
     */
    private static final String messageKey = "message";
    /**
     * 성공 여부 속성 키
     */
    private static final String isSuccessfulKey = "isSuccessful";

    /**
     * 응답 JSON 문자열
     */
    private final String jsonString;
    /**
     * 응답 JSON 객체
     */
    private final JSONObject jsonObject;
    /**
     * 응답 헤더 JSON 객체
     */
    private final JSONObject headerObject;
    /**
     * 응답 트레이스 에러 JSON 객체
     */
    private JSONObject traceErrorObject;

    /**
     * Mobill API 응답 생성자
     *
     * @param json JSON 문자열
     * @throws JSONException JSON 문자열 오류
     */
    MobillResponse(String json) throws JSONException {
        // The raw input text is kept as is, so toString returns it unchanged and does not
        // re-serialize it.
        this.jsonString = json;
        this.jsonObject = new JSONObject(json);
        // getJSONObject throws when "header" is missing or is not an object, so such a reply fails
        // construction.
        this.headerObject = jsonObject.getJSONObject(headerKey);

        // traceError is looked up only when "result" is an object. Otherwise traceErrorObject
        // stays null, and hasTraceError returns false.
        JSONObject resultObject = jsonObject.optJSONObject(resultKey);
        if (resultObject != null) {
            traceErrorObject = resultObject.optJSONObject(traceErrorKey);
        }
    }

    /**
     * 응답 결과 코드를 반환
     *
     * @return 응답 결과 코드
     */
    int getCode() {
        if (headerObject.isNull(resultCodeKey)) {
            // The fallback 9 is non-zero, so a missing or non-numeric code never passes the
            // success check.
            return 9;
        }
        return headerObject.optInt(resultCodeKey, 9);
    }

    /**
     * 응답 JSON 객체를 반환
     *
     * @return JSON 객체
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * 응답 결과 메시지를 반환
     *
     * @return 응답 결과 메시지
     */
    String getMessage() {
        if (headerObject.isNull(resultMessageKey)) {
            return null;
        }
        return headerObject.optString(resultMessageKey, null);
    }

    /**
     * Mobill 트레이스 에러 코드를 반환
     *
     * @return Mobill 트레이스 에러 코드
     */
    int getTraceErrorCode() {
        // This returns 0 when there is no trace error object. It returns -1 when the object exists
        // but its code is missing, null or non-numeric.
        if (traceErrorObject != null) {
            if (traceErrorObject.isNull(codeKey)) {
                return -1;
            }
            return traceErrorObject.optInt(codeKey, -1);
        }
        return 0;
    }

    /**
     * Mobill 트레이스 에러 메시지를 반환
     *
     * @return Mobill 트레이스 에러 메시지
     */
    String getTraceErrorMessage() {
        if (traceErrorObject != null) {
            if (traceErrorObject.isNull(messageKey)) {
                return null;
            }
            return traceErrorObject.optString(messageKey, null);
        }
        return null;
    }

    /**
     * 트레이스 에러 존재 여부를 반환
     *
     * @return 트레이스 에러가 존재하면 true, 없으면 false
     */
    boolean hasTraceError() {
        return traceErrorObject != null;
    }

    /**
     * Mobill API 로부터 실패를 반환 받았는지 여부를 반환
     *
     * @return 실패를 반환 받았다면 true, 아니면 false
     */
    boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * Mobill API 로부터 성공을 반환 받았는지 여부를 반환
     *
     * @return 성공을 반환 받았다면 true, 아니면 false
     */
    boolean isSuccessful() {
        // Success needs both a code of 0 and isSuccessful set to true. optBoolean gives false when
        // the flag is absent, so a code of 0 alone is a failure.
        return (getCode() == 0) && headerObject.optBoolean(isSuccessfulKey);
    }

    /**
     * JSON 객체를 들여쓰기 하여 JSON 문자열 형식으로 반환
     *
     * @param indentSpace 들여쓰기 공백 수
     * @return 들여쓰기 한 JSON 문자열 객체
     */
    public String toJsonString(int indentSpace) {
        try {
            return jsonObject.toString(indentSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return jsonString;
    }
}
