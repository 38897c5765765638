/*
 * Reads the advertising ID through reflection, so the SDK needs no compile-time link to Play
 * services. Any failure along the way, including the library being absent, yields null instead of
 * an object.
 */
package com.cynovio.android.gms;

import android.content.Context;

import java.lang.reflect.Method;

/** The advertising ID from Play services, read by reflection when the app carries them. */
public class AdvertisingInfo {
    private final String id;

    private AdvertisingInfo(String id) {
        this.id = id;
    }

    public static AdvertisingInfo getAdvertisingInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // The method is static, so invoke takes null as its target. The library throws when it
            // is called on the main thread, and that also ends in null.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            return new AdvertisingInfo((String) getId.invoke(info));
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }
}
