/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and a fixed key and IV, returning
 * lower-case hex; run does the work in either direction on raw bytes.
 */
package com.renvevio.tools;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the request values the service clients send encrypted, as
 * hex text. The backend stand-in reads them with run and the same key.
 */
public class AesCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "ypbRequestParams".getBytes(UTF8);
    private static final byte[] IV = "ypbInitVector016".getBytes(UTF8);

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        // Padding rounds up to whole 16-byte blocks, so a 5-byte text gives 16 bytes and 32 hex
        // characters, and a 16-byte text gives 32 bytes and 64 characters.
        return HashUtils.toHex(run(Cipher.ENCRYPT_MODE, text.getBytes(UTF8)));
    }

    public static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Any cipher failure, such as bad padding when decrypting, comes out as an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
