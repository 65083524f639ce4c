// Part of the backend stand-in (see BackendServer): the parameters of one SOAP request.
package com.renvevio.backend;

import java.util.Map;

class Params {

    private final Map<String, String> values;

    Params(Map<String, String> values) {
        this.values = values;
    }

    /** The text of a parameter, or null when it is missing or sent as null. */
    String get(String name) {
        return values.get(name);
    }

    /** The text of a parameter, "" when it is missing or null. */
    String str(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    /** A number parameter; 0 when it is missing, null or not a number. */
    int num(String name) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
