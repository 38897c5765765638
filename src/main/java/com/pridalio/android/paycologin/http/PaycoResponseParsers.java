/*
 * Parsers that turn the data object of a gateway answer into SDK models.
 */
package com.pridalio.android.paycologin.http;

import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;

import org.json.JSONObject;

public class PaycoResponseParsers {
    /** {"member":{"idNo":…}}; null when the answer holds no member. */
    public static class MemberProfileParser implements HttpExecutor.ResponseParser<PaycoMemberProfile> {
        @Override
        public PaycoMemberProfile parse(JSONObject data) {
            JSONObject member = data.optJSONObject("member");
            // A member object without idNo gives an empty idNo, since optString returns "" for a
            // missing key.
            return member == null ? null : new PaycoMemberProfile(member.optString("idNo"));
        }
    }
}
