/*
 * Wraps a MessageDigest, which by the private constructor can only be MD5 through md5(), and
 * renders each digest as lower-case hex; the string overload hashes the text's UTF-8 bytes.
 */
package com.cynovio.android.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A message digest giving lower-case hex strings. */
public class HashAlgorithm {
    private final MessageDigest digest;

    private HashAlgorithm(MessageDigest digest) {
        this.digest = digest;
    }

    public static HashAlgorithm md5() throws NoSuchAlgorithmException {
        return new HashAlgorithm(MessageDigest.getInstance("MD5"));
    }

    public String hash(byte[] input) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(input)) {
            // "%02x" pads each byte to two digits, so byte 0x0a gives "0a", not "a", and an MD5
            // result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public String hash(String input) {
        return hash(input.getBytes(StandardCharsets.UTF_8));
    }
}
