/*
 * Keeps a running scan count in the app's default shared preferences and hands out the next number
 * on each call.
 */
package org.calnolin.scan.application.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UsageStatistics {

    private static final String SCANNER_COUNT_TAG = "scanEventCount";
    /**
     * Reads the stored count, saves it plus one, and returns that new value. For example, a stored
     * 4 becomes 5 and 5 is returned, and the very first call returns 1. A null context returns -1
     * and leaves storage untouched.
     */
    public static int getAndIncreaseScanCount(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            int count = sharedPref.getInt(SCANNER_COUNT_TAG, 0);

            sharedPref.edit().putInt(SCANNER_COUNT_TAG, count + 1).apply();

            return count + 1;
        }
        return -1;
    }
}
