package com.iflytek.phoneshow.helper;

import android.text.TextUtils;

/**
 * Phone-number helpers for the contact and show lookups.
 */
public class QueryContactHelper {

    /**
     * The number in the form the shows are stored under: digits only, without the country code
     * (+86 / 0086 / 86) or the IP-dialling prefixes (17951, 12593). With mobileOnly, anything but
     * an 11-digit mobile number starting with 1 gives null; otherwise an empty result does.
     */
    public static String normalizeNo(String number, boolean mobileOnly) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        if ((digits.startsWith("17951") || digits.startsWith("12593")) && digits.length() == 16) {
            digits = digits.substring(5);
        }
        if (mobileOnly) {
            return digits.length() == 11 && digits.startsWith("1") ? digits : null;
        }
        return digits.length() > 0 ? digits : null;
    }
}
