package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * Issued when an IdP account is mapped to another member: lets the user map it here anyway
 * (addMappingForcibly) or log in as that member (changeLogin).
 */
public class ForcingMappingTicket extends ValueObject {
    private String userId;
    private String mappedUserId;
    private String idPCode;
    private String forcingMappingKey;
    private long expirationDate;
    private String accessToken;
    private String subCode;
    private Map<String, Object> extraParams;

    public String getIdPCode() {
        return idPCode;
    }

    public String getForcingMappingKey() {
        return forcingMappingKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSubCode() {
        return subCode;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }
}
