package com.cynovio.android.push;

/** A tenant the token is registered under, with its own user ID. */
public class CynoVioPushTenant {
    private final String id;
    private final String userId;

    public CynoVioPushTenant(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
