// Part of the backend stand-in (see BackendServer): reads the request values the app's
// com.renvevio.tools.AesCipher.encrypt sends as hex text.
package com.renvevio.backend;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

class AesCipher {

    static String decrypt(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(com.renvevio.tools.AesCipher.run(Cipher.DECRYPT_MODE, data), Charset.forName("UTF-8"));
    }
}
