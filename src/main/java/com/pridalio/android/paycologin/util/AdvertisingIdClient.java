/*
 * Binds to the advertising-ID service, waits up to ten seconds on a latch for its binder, then
 * makes two raw binder transactions and reads the ID string and a limit-tracking flag from their
 * replies. The connection callback is delivered on the main thread while the caller blocks on the
 * latch, so a call from the main thread would only time out. Every path that got past bindService
 * unbinds in the finally block.
 */
package com.pridalio.android.paycologin.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Reads the advertising ID from the device's advertising-ID service; call it off the main thread. */
public class AdvertisingIdClient {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        // One-element array lets the anonymous callback hand the binder back; countDown before
        // await returns makes the write visible here.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // bindService returns false when no matching service exists; this throws before the try,
        // so no unbind is attempted.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("no advertising-ID service");
        }
        try {
            // A timeout and a null binder both become an IOException, and the finally still
            // unbinds.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                throw new IOException("advertising-ID service did not connect");
            }
            Parcel id = call(binder[0], 1, false);
            Parcel limited = call(binder[0], 2, true);
            // Both replies are read before the finally puts them back in the Parcel pool.
            try {
                return new Info(id.readString(), limited.readInt() != 0);
            } finally {
                id.recycle();
                limited.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * Sends one transaction headed by the interface token the service checks and returns the
     * reply; the caller must read and recycle that reply, while the request parcel is recycled
     * here.
     */
    private static Parcel call(IBinder binder, int code, boolean withDefault) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withDefault) data.writeInt(1);
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply and moves past that header so
            // the result can be read next.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
