package com.pridalio.android.paycologin.standin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the device's advertising-ID service (the one bound with action
 * "com.google.android.gms.ads.identifier.service.START"): answers getId (1) and
 * isLimitAdTrackingEnabled (2) with the ID and the choice the device user made.
 */
public class AdvertisingIdService extends Binder {
    private final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdService(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(id);
        } else if (code == 2) {
            reply.writeInt(limitAdTracking ? 1 : 0);
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
