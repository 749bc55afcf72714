package com.zennera.geofencing.lib_zennera.javaz.tools;

import java.util.regex.Pattern;

/**
 * Form checks by regular expression.
 */
public class RegExTools {

    /**
     * Anything outside ASCII letters, digits and the plain space counts, including accented
     * letters and tabs.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("[^A-Za-z0-9 ]");
    private static final Pattern PHONE = Pattern.compile("^\\+[1-9][0-9]{6,12}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * The lookaheads only require the three kinds of character, and there is no minimum length, so
     * "aA1" passes.
     */
    private static final Pattern STRONG_PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9]).+$");

    /**
     * True when the text holds anything but letters, digits and spaces.
     */
    public static boolean containsSpecialChars(String text) {
        // Uses find, not matches, so one such character anywhere is enough. An empty text gives
        // false.
        return SPECIAL_CHARS.matcher(text).find();
    }

    /**
     * A '+' followed by 7 to 13 digits, the first of them not 0.
     */
    public static boolean isValidPhone(String phone) {
        return PHONE.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * At least one upper-case letter, one lower-case letter and one digit.
     */
    public static boolean isStrongPassword(String password) {
        return STRONG_PASSWORD.matcher(password).matches();
    }
}
