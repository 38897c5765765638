/*
 * Returns the code from IxrorioID.getLastSnsCode as an snsCode entry in UnityData.
 */
package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityData;
import com.ixrorio.android.id.unity.ObjectActionHandler;
import com.pridalio.android.hangameid.IxrorioID;

public class LastSnsCodeAction extends ObjectActionHandler<UnityData> {
    @Override
    public UnityData execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback) {
        String snsCode = IxrorioID.getLastSnsCode();
        // With no code the method returns null, which ObjectActionHandler reports as success with
        // no data, serialized as an empty object.
        if (snsCode != null) {
            UnityData data = new UnityData();
            data.put("snsCode", snsCode);
            return data;
        }
        return null;
    }
}
