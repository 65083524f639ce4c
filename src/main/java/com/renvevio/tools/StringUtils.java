/*
 * Static checks and trimming for typed text; the pattern checks trim first and return false for
 * null, so callers need no null test of their own.
 */
package com.renvevio.tools;

import java.util.regex.Pattern;

/**
 * Checks and clean-up of text the user types.
 */
public class StringUtils {

    /**
     * A 1, then a digit 3 to 9, then nine more digits: 11 in all, so a number starting with 12
     * fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** Null, empty or blanks only. */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /** The input without leading and trailing blanks; "" for null. */
    public static String clean(String input) {
        return input == null ? "" : input.trim();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNumber(String input) {
        return input != null && PHONE.matcher(input.trim()).matches();
    }

    public static boolean isValidEmail(String input) {
        return input != null && EMAIL.matcher(input.trim()).matches();
    }

    /** Whether a view's tag is the given value (e.g. the image URL a row still shows). */
    public static boolean isEqual(Object tag, String value) {
        // A null tag gives false, and so does a null value with a non-null tag.
        return tag != null && tag.equals(value);
    }
}
