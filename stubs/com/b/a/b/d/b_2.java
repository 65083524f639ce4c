// Stand-in for the obfuscated image loader's uri scheme type b_2.a_2 (no registry serves it):
// a(uri) tells which scheme a uri has; the loader fetches http and https uris over the network
// and file uris from storage.
package com.b.a.b.d;

public class b_2 {

    public enum a_2 {
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private final String prefix;

        a_2(String scheme) {
            prefix = scheme + "://";
        }

        public static a_2 a(String uri) {
            if (uri != null) {
                for (a_2 scheme : values()) {
                    if (scheme != UNKNOWN && uri.regionMatches(true, 0, scheme.prefix, 0, scheme.prefix.length())) {
                        return scheme;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
