package com.pridalio.android.gamebase.base;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.ThrowableJsonConverter;
import com.pridalio.android.gamebase.util.UuidUtil;
import com.pridalio.android.gamebase.util.ValidationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gamebase 에러 코드를 위한 모델 클래스
 *
 */
public class GamebaseException extends RuntimeException {
	/**
	 * Version info
	 */
	static final long serialVersionUID = 1L;


	// Log Tag
	private static final String TAG = "GamebaseException";

	// Json Field Keys
	private static final String JSON_KEY_DOMAIN = "domain";
	private static final String JSON_KEY_CODE = "code";
	private static final String JSON_KEY_MESSAGE = "message";
	private static final String JSON_KEY_EXCEPTION_ID = "exceptionId";
	private static final String JSON_KEY_EXTRAS = "extras";
	private static final String JSON_KEY_ERROR = "error";
	private static final String JSON_KEY_TRANSACTION_ID = "transactionId";


	/**
	 * 에러 코드가 반환된 도메인 명
	 */
	protected final String mDomain;
	/**
	 * 에러 코드
	 */
	protected final int mCode;
	private String mExceptionId;
	protected Map<String, Object> mExtras;


	/**
	 * GamebaseException 객체 생성
	 * 
	 * @param domain 에러 코드가 반환된 도메인명
	 * @param code 에러 코드
	 * @param detailMessage 상세 메시지
	 */
	public GamebaseException(String domain, int code, String detailMessage) {
		super(detailMessage);
		mDomain = domain;
		mCode = code;
		mExceptionId = UuidUtil.randomUuid().replace("-", "");
	}

	/**
	 * GamebaseException 객체 생성
	 * 
	 * @param domain 에러 코드가 반환된 도메인명
	 * @param code 에러 코드
	 * @param cause 에러 발생 원인이된 Throwable 오브젝트
	 */
	public GamebaseException(String domain, int code, Throwable cause) {
		super(cause);
		mDomain = domain;
		mCode = code;
		mExceptionId = UuidUtil.randomUuid().replace("-", "");
	}

	/**
	 * GamebaseException 객체 생성
	 * 
	 * @param domain 에러 코드가 반환된 도메인명
	 * @param code 에러 코드
	 * @param detailMessageFormat 상세 메시지를 생성을 위한 포멧 문자열
	 * @param detailMessageArgs 상세 메시지 생성을 위한 가변 파라메터
	 */
	public GamebaseException(String domain, int code, String detailMessageFormat, Object ...detailMessageArgs) {
		// String.format runs before the delegating constructor, so a format and argument mismatch
		// throws from the constructor itself.
		this(domain, code, String.format(detailMessageFormat, detailMessageArgs));
	}

	/**
	 * GamebaseException 객체 생성
	 * 
	 * @param domain 에러 코드가 반환된 도메인명
	 * @param code 에러 코드
	 * @param detailMessage 상세 메시지
	 * @param cause 에러 발생 원인이된 Throwable 오브젝트
	 */
	public GamebaseException(String domain, int code, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		mDomain = domain;
		mCode = code;
		mExceptionId = UuidUtil.randomUuid().replace("-", "");
	}

	
	/**
	 * Guards against a cause that refers back to this same object. The detail getters and toJson()
	 * skip such a cause so the exception is never read or serialized as its own child.
	 */
	private boolean isCauseIsMe() {
		return  getCause() == this;
	}


	/**
	 * 에러코드를 반환한다.
	 * 
	 * @return 에러코드
	 */
	public int getCode() {
		return mCode;
	}
	/**
	 * 상세 에러코드를 반환
	 * 
	 * @return 상세 에러코드 (getCause() instanceof GamebaseException 이 false인 경우 0을 반환)
	 */
	public int getDetailCode() {
		int code = 0;

		Throwable cause = getCause();
		if (cause instanceof GamebaseException && !isCauseIsMe()) {
			code = ((GamebaseException)cause).getCode();
		}

		return code;
	}
	/**
	 * 상세 에러 도메인을 반환한다.
	 * 
	 * @return 상세 에러 도메인 (getCause() instanceof GamebaseException 이 false인 경우 null을 반환)
	 */
	public String getDetailDomain() {
		String detailDomain = null;

		Throwable cause = getCause();
		if (cause instanceof GamebaseException && !isCauseIsMe()) {
			detailDomain = ((GamebaseException)cause).getDomain();
		}

		return detailDomain;
	}
	/**
	 * 상세에러 메시지를 반환
	 * 
	 * @return 상세 에러메시지
	 */
	public String getDetailMessage() {
		// This uses any cause, not only a GamebaseException, unlike getDetailCode() and
		// getDetailDomain().
		Throwable cause = getCause();
                String detailMessage = null;

                if (cause != null) {
                    detailMessage = cause.getMessage();
                }

		return detailMessage;
	}
	/**
	 * 에러코드를 반환한 도메인명을 반환한다.
	 * 
	 * @return 도메인 명
	 */
	public String getDomain() {
		return mDomain;
	}

	public String getExceptionId() {
		return mExceptionId;
	}

	public Object getExtra(String key) {
		if (mExtras == null) {
			return null;
		}

		return mExtras.get(key);
	}

	public String getExtraString(String key) {
		if (mExtras == null) {
			return "";
		}

		try {
			// A non-String value makes the cast throw, and that is swallowed. Missing, null and
			// non-string values all read as "".
			String extraStr = (String)mExtras.get(key);
			if (extraStr != null) {
				return extraStr;
			}
		} catch (Exception e) {}

		return "";
	}

	public void putExtra(String key, Object value) {
		if (mExtras == null) {
			// The extras map is created only on the first put. Until then getExtra() returns null
			// and getExtraString() returns "".
			mExtras = new HashMap<String, Object>();
		}

		mExtras.put(key, value);
	}

	public void putExtras(Map<String, Object> extras) {
		if (mExtras == null) {
			mExtras = new HashMap<String, Object>();
		}

		// A null map makes putAll throw NullPointerException.
		mExtras.putAll(extras);
	}

	/**
	 * Null or empty ids are ignored, so the id generated in the constructor stays in place.
	 */
	public void setExceptionId(String exceptionId) {
		if (!ValidationUtil.isEmpty(exceptionId)) {
			mExceptionId = exceptionId;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put(JSON_KEY_DOMAIN, getDomain());
			json.put(JSON_KEY_CODE, getCode());
			json.put(JSON_KEY_MESSAGE, getMessage());
			json.put(JSON_KEY_EXCEPTION_ID, getExceptionId());

			if (mExtras != null && !mExtras.isEmpty()) {
				JSONObject extras = new JSONObject();
				
				boolean hasExtras = false;

				Set<String> keys = mExtras.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key =  iterator.next();
					// transactionId is written at the top level, not under extras
					if (key.equalsIgnoreCase(JSON_KEY_TRANSACTION_ID)) {
						json.put(key, mExtras.get(key));
					} else {
						extras.put(key, mExtras.get(key));
					
						hasExtras = true;
					}
				}
				
				// If transactionId is the only extra, no "extras" object is written at all.
				if (hasExtras) {
					json.put(JSON_KEY_EXTRAS, extras);
				}
			}

			Throwable cause = getCause();
			if (cause != null && !isCauseIsMe()) {
				json.put(JSON_KEY_ERROR, ThrowableJsonConverter.toJson(cause));
			}
		} catch (Exception e) {
			Logger.e(TAG, Log.getStackTraceString(e));
		}


		return json;
	}

	public String toJsonString() {
		return toJson().toString();
	}

	public String toPrettyJsonString() {
		String prettyJsonString = null;

		try {
			// Indents with two spaces per level. Returns null if serialization throws.
			prettyJsonString = toJson().toString(2);
		} catch (JSONException e) {
			Logger.e(TAG, Log.getStackTraceString(e));
		}

		return prettyJsonString;
	}

	@Override
	public String toString() {
		// toString() yields the JSON form, so logging an instance prints its domain, code, extras
		// and cause.
		return toJsonString();
	}


	/**
	 * Rebuilds an exception from JSON in the shape toJson() writes. It returns null for null input
	 * or any parse failure. A missing domain or message gets placeholder text, and a missing code
	 * becomes -1.
	 */
	public static GamebaseException from(String jsonString) {
		if (jsonString == null) {
			return null;
		}

		GamebaseException ge = null;

		try {
			JSONObject json = new JSONObject(jsonString);

			ge = null;
			if (json.has(JSON_KEY_ERROR)) {
				// A nested "error" object is rebuilt first and becomes the cause. If that nested
				// parse fails, the recursive call returns null and the result simply has no cause.
				ge = GamebaseException.from(json.getJSONObject(JSON_KEY_ERROR).toString());
			}

			String domain = "'domain' is not exist in json string";
			if (json.has(JSON_KEY_DOMAIN)) {
				domain = json.getString(JSON_KEY_DOMAIN);
			}
			int code = -1;
			if (json.has(JSON_KEY_CODE)) {
				code = json.getInt(JSON_KEY_CODE);
			}
			String message =  "'message' is not exist in json string";
			if (json.has(JSON_KEY_MESSAGE)) {
				message = json.getString(JSON_KEY_MESSAGE);
			}

			if (ge != null) {
				ge = new GamebaseException(domain, code, message, ge);
			} else {
				ge = new GamebaseException(domain, code, message);
			}

			if (json.has(JSON_KEY_EXCEPTION_ID)) {
				ge.setExceptionId(json.getString(JSON_KEY_EXCEPTION_ID));
			}

			if (json.has(JSON_KEY_EXTRAS)) {
				ge.putExtras(JsonUtil.toMap(json.getJSONObject(JSON_KEY_EXTRAS)));
			}

			// transactionId is read from the top level back into extras, mirroring how toJson()
			// lifts it out.
			if (json.has(JSON_KEY_TRANSACTION_ID)) {
				ge.putExtra(JSON_KEY_TRANSACTION_ID, json.getString(JSON_KEY_TRANSACTION_ID));
			}
		} catch (Exception e) {
			ge = null;
		}

		return ge;
	}
}
