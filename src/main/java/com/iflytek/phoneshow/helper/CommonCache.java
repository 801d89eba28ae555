package com.iflytek.phoneshow.helper;

import android.content.Context;
import android.provider.BlockedNumberContract;

/**
 * Lookups the phone-show module makes often about numbers.
 */
public class CommonCache {

    /**
     * Whether the user has blocked the number in the system's block list. Where the app may not
     * read that list, no number counts as blocked.
     */
    public static boolean isInBlackList(Context context, String number) {
        try {
            return BlockedNumberContract.isBlocked(context, number);
        } catch (Exception e) {
            return false;
        }
    }
}
