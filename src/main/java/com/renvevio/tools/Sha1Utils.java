/*
 * Returns the SHA-1 of a text's UTF-8 bytes as lower-case hex through HashUtils.digest.
 */
package com.renvevio.tools;

/**
 * SHA-1 of a request value (the clients send sha1(value + "ypb") as "key"/"md5"), lower-case hex.
 */
public class Sha1Utils {

    public static String sha1(String text) {
        return HashUtils.digest("SHA-1", text);
    }
}
