package com.cynovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import cipher.CipherHelper;

/**
 * SecurePreferences is a wrapper for encrypt and decrypt for values via SharePreferences.<br>
 * Set SecurePreferences with encryptionKey.<br>
 * If not, set encryptionKey with HashedSigningCertificate in application information.<br>
 * Key values will be hashed. (MD5)
 */
public class SecurePreferences {
    private static final String TAG = "SecurePreferences";

    private final Context context;
    private final String fileName;
    private final String encryptionKey;

    public SecurePreferences(Context context, String fileName) {
        this(context, fileName, getSignatureHash(context));
    }

    public SecurePreferences(Context context, String fileName, String encryptionKey) {
        this.context = context;
        this.fileName = fileName;
        this.encryptionKey = encryptionKey;
    }

    /**
     * Returns HashedSigningCertificate by MD5
     *
     * @return HashedSigningCertificate
     */
    private static String getSignatureHash(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If there is no signature can occur exception. so defends it.
        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
            try {
                return HashAlgorithm.md5().hash(packageInfo.signatures[0].toByteArray()).toString();

            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        } else {
            CynoVioLog.w(TAG, "Failed to get application information or signature.");
        }

        return "";
    }

    private String encrypt(String plainText) {
        byte[] cipher = CipherHelper.encrypt(plainText.getBytes(), encryptionKey.getBytes());
        if (cipher == null) {
            return null;
        }

        return Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    public int getInt(String key, int defValue) {
        String value = getString(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Ignore the exception
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        String value = getString(key);
        return value == null ? defValue : Long.parseLong(value);
    }

    public String getString(String key) {
        SharedPreferences preferences = getPreferences();
        try {
            String hashedKey = HashAlgorithm.md5().hash(key).toString();
            String value = preferences.getString(hashedKey, null);
            if (value != null) {
                return decrypt(value);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getString(String key, String defValue) {
        String value = getString(key);
        if (value != null) {
            return value;
        }

        return defValue;
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        try {
            String hashedKey = HashAlgorithm.md5().hash(key).toString();
            edit.putString(hashedKey, encrypt(value));
            edit.apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            String hashedKey = HashAlgorithm.md5().hash(key).toString();
            getPreferences().edit().remove(hashedKey).apply();
            return;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private String decrypt(String encoded) {
        byte[] cipher = null;
        try {
            cipher = Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        byte[] plainText = CipherHelper.decrypt(cipher, encryptionKey.getBytes());
        if (plainText == null) {
            return null;
        }

        return new String(plainText);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
