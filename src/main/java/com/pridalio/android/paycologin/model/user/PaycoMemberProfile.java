/*
 * Immutable member profile that holds only the idNo read by MemberProfileParser.
 */
package com.pridalio.android.paycologin.model.user;

public class PaycoMemberProfile {
    private final String idNo;

    public PaycoMemberProfile(String idNo) {
        this.idNo = idNo;
    }

    public String getIdNo() {
        return idNo;
    }
}
