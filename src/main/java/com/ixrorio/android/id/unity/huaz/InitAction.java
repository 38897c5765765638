/*
 * Initializes the Ixrorio ID library from action arguments. execute checks that arguments exist
 * and that clientId is non-empty, then reads the other settings. It switches UnityLog2 on or off
 * by the debug flag, then builds an IxrorioIDConfiguration and passes it, with the application
 * context, to IxrorioID.init. A failed check throws a UnityException before any of that runs.
 */
package com.ixrorio.android.id.unity.huaz;

import android.text.TextUtils;

import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.UnityErrors;
import com.ixrorio.android.id.unity.UnityLog2;
import com.ixrorio.android.id.unity.VoidActionHandler;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDConfiguration;
import com.pridalio.android.hangameid.LocaleType;
import com.pridalio.android.hangameid.ServerType;

public class InitAction extends VoidActionHandler {
    /**
     * Only "en", in any letter case, gives ENGLISH; null, empty or any other text falls back to
     * KOREAN.
     */
    private LocaleType parseLocale(String name) {
        if ("en".equalsIgnoreCase(name)) {
            return LocaleType.ENGLISH;
        }
        return LocaleType.KOREAN;
    }

    /**
     * Only "alpha", in any letter case, gives ALPHA; anything else, null included, gives REAL.
     */
    private ServerType parseServerType(String name) {
        if ("alpha".equalsIgnoreCase(name)) {
            return ServerType.ALPHA;
        }
        return ServerType.REAL;
    }

    @Override
    public void execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException {
        if (args == null) {
            throw UnityErrors.create("Arguments is null.");
        }

        String clientId = args.getString("clientId");
        if (TextUtils.isEmpty(clientId)) {
            throw UnityErrors.create("Client id is null.");
        }

        String serviceName = args.getString("serviceName");
        String svcId = args.getString("svcId");
        String serverType = args.getString("serverType");
        String localeType = args.getString("localeType");
        // A missing isDebugMode defaults to false, which turns off both UnityLog2 and the
        // library's debug log.
        boolean isDebugMode = args.getBoolean("isDebugMode", false);

        UnityLog2.setEnabled(isDebugMode);

        IxrorioIDConfiguration.Builder builder =
                new IxrorioIDConfiguration.Builder()
                        .setServiceName(serviceName)
                        .setClientId(clientId)
                        .setSvcId(svcId)
                        .setLocaleType(parseLocale(localeType))
                        .setServerType(parseServerType(serverType))
                        .setShowDebugLog(isDebugMode);
        IxrorioID.init(getActivity().getApplicationContext(), builder.build());
    }
}
