/*
 * Wraps an AES cipher in CBC mode with PKCS5 padding for string values, and returns null instead
 * of throwing when the input is null or empty or when the cipher fails.
 */
package com.pridalio.android.gamebase.crypto;

import android.content.Context;

import com.pridalio.android.gamebase.base.log.Logger;

public final class PreferenceEncryptUtil {
    private final AESCipher cipher;

    public PreferenceEncryptUtil(Context context, String secKey) {
        // The key text joins the app's package name with the given secret, so the same secret
        // gives different key material in each app package.
        cipher = new AESCipher(context.getPackageName() + secKey, "AES/CBC/PKCS5Padding");
    }

    public String encrypt(String text) {
        if ((text == null) || (text.isEmpty())){
            return null;
        }

        try {
            return cipher.encrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
            return null;
        }
    }

    @Deprecated
    public String decrypt(String text) {
        if ((text == null) || (text.isEmpty())){
            return null;
        }

        try {
            return cipher.decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
            return null;
        }
    }
}
