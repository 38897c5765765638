package com.pridalio.android.paycologin.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class AuthStateUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh unguessable value that the server must send back unchanged. */
    public static String generateAuthState() {
        return new BigInteger(130, RANDOM).toString(32);
    }
}
