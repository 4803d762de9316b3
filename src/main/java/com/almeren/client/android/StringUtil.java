/*
 * Checks whether a string is null or empty.
 */
package com.almeren.client.android;

import android.text.TextUtils;

class StringUtil {

    public static boolean isBlank(String name) {
        boolean isBlank;
        try {
            isBlank = TextUtils.isEmpty(name);
        } catch (RuntimeException e) {
            // Used only if TextUtils throws; here a null name throws instead of counting as blank.
            isBlank = name.isEmpty();
        }
        return isBlank;
    }
    
}
