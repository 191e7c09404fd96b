/*
 * Reads and writes the app's settings and flags in the default SharedPreferences, using static
 * getter and setter pairs. Every public accessor first calls initIfRequired, which creates the
 * shared preferences handle and the key cache on first use. Most keys come from string resources,
 * which are resolved once through getKey and cached by resource id; the EULA flag uses a fixed
 * literal key instead. Writes go through apply, and each getter supplies its own default for keys
 * that were never written.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import org.calnolin.scan.application.R;

public class PreferencesUtility {

    /**
     * Cache from string resource id to the resolved key text; it is created together with
     * mSharedPreferences, so getKey depends on initIfRequired having run first.
     */
    private static SparseArray<String> mKeys;
    /**
     * One process-wide handle shared by all callers, obtained once and reused for every read and
     * write.
     */
    private static SharedPreferences mSharedPreferences;

    public static boolean isEulaAccepted(Context context) {
        initIfRequired(context);
        // Uses a literal key instead of a resource, and defaults to false, so a fresh install
        // reports the EULA as not accepted.
        return mSharedPreferences.getBoolean("org.calnolin.scan.application.EULA_ACCEPTED", false);
    }

    public static void eulaAccepted(Context context) {
        initIfRequired(context);
        // apply updates the in-memory value at once, so a following isEulaAccepted returns true,
        // while the disk write happens asynchronously.
        mSharedPreferences.edit().putBoolean("org.calnolin.scan.application.EULA_ACCEPTED", true).apply();
    }

    public static void setAnalyticsEnabled(Context context, boolean isEnabled) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context, R.string.calnolin_preference_key__analytics_enabled), isEnabled).apply();
    }

    public static void setWifiDirectEnabled(Context context, boolean isWifiDirectEnabled) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context, R.string.calnolin_preference_key__enable_p2p), isWifiDirectEnabled).apply();
    }

    public static boolean isAnalyticsEnabled(Context context) {
        initIfRequired(context);
        return mSharedPreferences.getBoolean(getKey(context,R.string.calnolin_preference_key__analytics_enabled), false);
    }

    public static boolean useAlwaysSecure(Context context) {
        initIfRequired(context);
        return mSharedPreferences.getBoolean(getKey(context, R.string.calnolin_preference_key__secure_only), false);
    }

    public static boolean isWifiDirectEnabled(Context context) {
        initIfRequired(context);
        // Defaults to true, so Wi-Fi Direct counts as enabled until setWifiDirectEnabled(context,
        // false) is stored.
        return mSharedPreferences.getBoolean(getKey(context,R.string.calnolin_preference_key__enable_p2p), true);
    }

    public static void setShowDialogWhenGlobalLocationIsOff(Context context, boolean show) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context,R.string.calnolin_preference_key__show_global_location_off), show).apply();
    }

    public static boolean shouldShowDialogWhenGlobalLocationIsOff(Context context) {
        initIfRequired(context);
        // Defaults to true, so the dialog is shown until it is explicitly turned off.
        return mSharedPreferences.getBoolean(getKey(context,R.string.calnolin_preference_key__show_global_location_off), true);
    }

    public static void setFirstAppLocationConfirm(Context context, boolean first) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context,R.string.calnolin_preference_key__first_app_location_confirm), first).apply();
    }

    public static boolean isFirstAppLocationConfirm(Context context) {
        initIfRequired(context);
        return mSharedPreferences.getBoolean(getKey(context,R.string.calnolin_preference_key__first_app_location_confirm), true);
    }

    /**
     * Lazily creates the preferences handle and the key cache on the first call; the first caller
     * must pass a non-null context, or getApplicationContext throws a NullPointerException.
     */
    private static void initIfRequired(Context context) {
        if (mSharedPreferences == null) {
            // Taking the application context keeps the static field from holding on to the
            // Activity or other short-lived context that was passed in.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            mKeys = new SparseArray<>();
        }
    }

    /**
     * Precondition: initIfRequired has already run, because mKeys is null before then; every
     * accessor in this class calls it first.
     */
    private static String getKey(Context context, int resource) {
        // A cache miss returns null; the key is then resolved once through context.getString and
        // stored, so a second call for the analytics key returns the cached text without another
        // resource lookup.
        String key = mKeys.get(resource, null);
        if (key != null) {
            return key;
        } else {
            mKeys.put(resource, context.getString(resource));
            return mKeys.get(resource);
        }
    }

    public static void setFavoriteIndex(Context context, int index){
        initIfRequired(context);
        mSharedPreferences.edit().putInt(getKey(context,R.string.calnolin_preference_key__favorite_index), index).apply();
    }

    public static int getFavoriteIndex(Context context){
        initIfRequired(context);
        // Defaults to index 0 when no favorite has been saved yet.
        return mSharedPreferences.getInt(getKey(context,R.string.calnolin_preference_key__favorite_index), 0);
    }

    public static void setDontShowAgainDoneScanConfirm(Context context, boolean ignore) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context, R.string.calnolin_preference_key__dont_show_again_done_scan_confirm), ignore).apply();
    }

    public static boolean isDontShowAgainDoneScanConfirm(Context context){
        initIfRequired(context);
        return mSharedPreferences.getBoolean(getKey(context, R.string.calnolin_preference_key__dont_show_again_done_scan_confirm), false);
    }

    public static void setFirstAppUpgradeVersion(Context context, boolean first) {
        initIfRequired(context);
        mSharedPreferences.edit().putBoolean(getKey(context, R.string.calnolin_preference_key__app_upgrade_version), first).apply();
    }

    public static boolean isFirstAppUpgradeVersion(Context context){
        initIfRequired(context);
        // Defaults to true until setFirstAppUpgradeVersion stores false.
        return mSharedPreferences.getBoolean(getKey(context, R.string.calnolin_preference_key__app_upgrade_version), true);
    }

    public static String getStoragePath(Context context) {
        initIfRequired(context);
        // Returns the empty string when no storage path has been saved, so callers must handle ""
        // as the unset case.
        return mSharedPreferences.getString(getKey(context, R.string.calnolin_preference_key__saved_file_path), "");
    }

    public static void setStoragePath(Context context, String path) {
        initIfRequired(context);
        mSharedPreferences.edit().putString(getKey(context, R.string.calnolin_preference_key__saved_file_path), path).apply();
    }
}
