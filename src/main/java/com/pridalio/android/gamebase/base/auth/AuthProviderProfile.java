package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.HashMap;

/** What an IdP tells about its user, as key-value pairs. */
public class AuthProviderProfile extends HashMap<String, Object> {
    public String getUserId() {
        Object id = get("id");
        return id == null ? null : id.toString();
    }

    public String toJsonString() {
        return JsonUtil.toJSONString(this);
    }
}
