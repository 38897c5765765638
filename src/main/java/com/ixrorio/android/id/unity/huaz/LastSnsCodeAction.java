package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.ResultData;
import com.ixrorio.android.id.unity.ObjectActionHandler;
import com.pridalio.android.hangameid.IxrorioID;

/**
 * Returns {"snsCode": ...} when one is stored. Otherwise it returns null, which the base class
 * turns into a success with no data.
 */
public class LastSnsCodeAction extends ObjectActionHandler<ResultData> {
    @Override
    public ResultData execute(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback) {
        String snsCode = IxrorioID.getLastSnsCode();
        if (snsCode != null) {
            ResultData data = new ResultData();
            data.put("snsCode", snsCode);
            return data;
        }
        return null;
    }
}
