package com.cynovio.android.launching;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 런칭 설정 정보입니다.
 */
public class LaunchingInfo {

    /**
     * Legacy policy key
     */
    private static final String legacyKey = "legacy";

    /**
     * Feature policy key
     */
    private static final String featureKey = "feature";

    /**
     * 정책 키별 런칭 정책입니다.
     */
    private Map<String, LaunchingPolicy> policies = new HashMap<>();

    /**
     * Optional policy 허용 여부입니다.
     */
    private final boolean optionalPolicyEnabled;

    /**
     * 런칭 설정 정보입니다.
     */
    private final JSONObject json;

    /**
     * Instantiates a new Launching info.
     *
     * @param json the configuration json object
     * @throws JSONException the json exception
     */
    public LaunchingInfo(JSONObject json) throws JSONException {
        // "settings" and its "ToastCore" object are required: getJSONObject throws JSONException
        // if either is missing or not an object. The policy keys below are optional.
        this.json = json;

        // ToastCore settings key
        JSONObject settings = json.getJSONObject("settings");
        JSONObject configJson = settings.getJSONObject("ToastCore");

        // Both policies are built and stored even when their key is absent from the JSON.
        LaunchingPolicy legacyPolicy = parsePolicy(configJson, legacyKey);
        LaunchingPolicy featurePolicy = parsePolicy(configJson, featureKey);

        policies.put(legacyKey, legacyPolicy);
        policies.put(featureKey, featurePolicy);

        // An absent flag defaults to false.
        optionalPolicyEnabled = configJson.optBoolean("enableOptionalPolicy", false);
    }

    /**
     * Instantiates a new Launching info.
     *
     * @param json the configuration json string
     * @throws JSONException the json exception
     */
    public LaunchingInfo(String json) throws JSONException {
        // Malformed text throws JSONException; loadLaunchingInfo catches it when parsing the
        // stored copy.
        this(new JSONObject(json));
    }

    /**
     * 비활성 대상 피처 그룹들을 조회합니다.
     *
     * @return the disabled feature groups
     */
    public List<String> getFeatureGroups() {
        // The list comes from the policy built in parsePolicy and is not copied here.
        LaunchingPolicy featurePolicy = policies.get(featureKey);
        if (featurePolicy != null) {
            return featurePolicy.getGroups();
        }
        return null;
    }

    /**
     * 비활성 대상의 피처 유형들을 조회합니다.
     *
     * @return the disabled feature types
     */
    public List<String> getFeatureTypes() {
        LaunchingPolicy featurePolicy = policies.get(featureKey);
        if (featurePolicy != null) {
            return featurePolicy.getTypes();
        }
        return null;
    }

    /**
     * 제한 fields 정보를 제공합니다.
     *
     * @return the disabled feature fields
     */
    public List<String> getFeatureFields() {
        LaunchingPolicy featurePolicy = policies.get(featureKey);
        if (featurePolicy != null) {
            return featurePolicy.getFields();
        }
        return null;
    }

    /**
     * 비활성 대상 레거시 그룹들을 조회합니다.
     *
     * @return the disabled legacy groups
     */
    public List<String> getLegacyGroups() {
        LaunchingPolicy legacyPolicy = policies.get(legacyKey);
        if (legacyPolicy != null) {
            return legacyPolicy.getGroups();
        }
        return null;
    }

    /**
     * 비활성 대상의 레거시 유형들을 조회합니다.
     *
     * @return the disabled legacy types
     */
    public List<String> getLegacyTypes() {
        LaunchingPolicy legacyPolicy = policies.get(legacyKey);
        if (legacyPolicy != null) {
            return legacyPolicy.getTypes();
        }
        return null;
    }

    /**
     * 수집 제한 legacy fields 정보를 가져옵니다.
     *
     * @return the disabled legacy fields
     */
    public List<String> getLegacyFields() {
        LaunchingPolicy legacyPolicy = policies.get(legacyKey);
        if (legacyPolicy != null) {
            return legacyPolicy.getFields();
        }
        return null;
    }

    /**
     * Feature 데이터 생성 여부 제어
     *
     * @return 허용시 true, 아니면 false
     */
    public boolean isFeatureEnabled() {
        LaunchingPolicy featurePolicy = policies.get(featureKey);
        // True only when a feature policy exists and its "enable" value was true.
        return featurePolicy != null && featurePolicy.isEnabled();
    }

    /**
     * Legacy 데이터 생성 여부 제어
     *
     * @return 허용시 true, 아니면 false
     */
    public boolean isLegacyEnabled() {
        LaunchingPolicy legacyPolicy = policies.get(legacyKey);
        // True only when a legacy policy exists and its "enable" value was true.
        return legacyPolicy != null && legacyPolicy.isEnabled();
    }

    /**
     * Optional Policy 사용 여부 제공
     *
     * @return 허용시 true, 아니면 false
     */
    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }

    /**
     * 런칭 정보를 제공합니다.
     *
     * @return the launching info config
     */
    public JSONObject getJson() {
        // Returns the stored object itself, not a copy. Changes made by a caller would show up in
        // what loadLaunchingInfo saves.
        return json;
    }

    /**
     * 런칭 정책을 분석합니다.
     *
     * @param settings 요청 객체
     * @param key      요청 타입
     * @return 런칭 정책
     */
    private LaunchingPolicy parsePolicy(JSONObject settings, String key) {
        // A missing or non-object key yields a policy with no excluded entries; setEnabled is
        // never called for it.
        JSONObject policyJson = settings.optJSONObject(key);
        LaunchingPolicy policy = new LaunchingPolicy(key);
        if (policyJson != null) {
            // ToastCore policy excludeTypes
            JSONArray types = policyJson.optJSONArray("excludeTypes");
            if (types != null) {
                for (int index = 0; index < types.length(); ++index) {
                    try {
                        // An element that cannot be read as a string is skipped and the rest of
                        // the array is still read. Empty strings are also skipped.
                        String type = types.getString(index);
                        if (!TextUtils.isEmpty(type)) {
                            policy.addType(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // ToastCore policy excludeGroups
            JSONArray groups = policyJson.optJSONArray("excludeGroups");
            if (groups != null) {
                for (int index = 0; index < groups.length(); ++index) {
                    try {
                        // Same rule as for types: unreadable or empty entries are skipped, not
                        // fatal.
                        String group = groups.getString(index);
                        if (!TextUtils.isEmpty(group)) {
                            policy.addGroup(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // ToastCore policy excludeFields
            JSONArray fields = policyJson.optJSONArray("excludeFields");
            if (fields != null) {
                for (int index = 0; index < fields.length(); ++index) {
                    try {
                        // Same rule as for types: unreadable or empty entries are skipped, not
                        // fatal.
                        String field = fields.getString(index);
                        if (!TextUtils.isEmpty(field)) {
                            policy.addField(field);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // ToastCore policy enable
            policy.setEnabled(policyJson.optBoolean("enable", false));
        }

        return policy;
    }
}
