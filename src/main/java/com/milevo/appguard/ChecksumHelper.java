/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns 64 lower-case hex characters.
 */
package com.milevo.appguard;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChecksumHelper {

    public String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected; it is
            // rethrown unchecked so that callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
