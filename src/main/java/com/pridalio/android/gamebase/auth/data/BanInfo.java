package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** Why and until when a member may not play. */
public class BanInfo extends ValueObject {
    private String userId;
    private String banType;
    private long beginDate;
    private long endDate;
    private String message;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }
}
