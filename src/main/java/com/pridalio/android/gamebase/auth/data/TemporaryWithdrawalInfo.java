package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** A requested withdrawal: the account goes when the grace period ends unless it is cancelled. */
public class TemporaryWithdrawalInfo extends ValueObject {
    private long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
