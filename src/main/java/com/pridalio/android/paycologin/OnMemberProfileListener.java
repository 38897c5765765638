/*
 * Receives a requested member profile, or a PaycoLoginError when it cannot be delivered.
 */
package com.pridalio.android.paycologin;

import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;

public interface OnMemberProfileListener {
    void onMemberProfile(PaycoMemberProfile paycoMemberProfile);

    void onFail(PaycoLoginError paycoLoginError);
}
