/*
 * Hashes the UTF-8 bytes of a text with the named MessageDigest algorithm and turns the digest
 * into hex through toHex, which AesCipher also uses.
 */
package com.renvevio.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex text (callers upper-case MD5 digests themselves).
 */
public class HashUtils {

    public static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name is the caller's error and is rethrown unchecked.
            throw new IllegalArgumentException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first; the mask undoes sign extension, so byte 0xAB (-85) gives -6 & 0xf
            // = 10, then 11, written "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
