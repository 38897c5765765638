package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

/** The push token as the push server keeps it, with the user and the agreement it was registered with. */
public class GamebasePushTokenInfo extends ValueObject {
    private final String pushType;
    private final String token;
    private final String userId;
    private final PushConfiguration agreement;

    public GamebasePushTokenInfo(String pushType, String token, String userId, PushConfiguration agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.agreement = agreement;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public PushConfiguration getAgreement() {
        return agreement;
    }
}
