/*
 * Keeps the user's last scan choices in the app's default shared preferences as one Gson JSON
 * string and answers per-setting questions about them. The constructor loads that string once into
 * mLastSavedScanSettings, and saveScanSettings rewrites both the stored string and that cached
 * copy. The getLastUsedSetting methods choose which saved value to return from the runtime type of
 * the first element in a list of options. They wrap that value in a LastUsedSetting whose flag is
 * true only when the reuse preference is on, a copy is loaded, and the saved value is among the
 * options.
 */
package org.calnolin.scan.library.storage.scansettings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.List;

import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.ScanBlankPageDetection;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanFeedDirection;
import org.calnolin.scan.library.shared.models.common.compression.Compression;
import org.calnolin.scan.library.storage.CustomPageSize;

/**
 * ScanSettingsUtility saves and provides convenient access to the user's last saved scan preferences.
 */
public class ScanSettingsUtility {

    /**
     * Preference key holding the JSON form of the last saved LastSavedScanSettings. Its absence
     * means nothing has been saved yet.
     */
    private static final String LAST_SETTINGS = "calnolin_preference_key__last_settings";
    /**
     * Preference key for the choice to reuse saved settings. It is read with a default of true, so
     * reuse is on until the user turns it off.
     */
    private static final String USE_LAST_SETTINGS = "calnolin_preference_key__use_last_settings";
    private static final String ASK_TO_CONTINUE_AFTER_SCANNING = "calnolin_preference_key__ask_to_continue_after_scanning";

    /**
     * Copy parsed from LAST_SETTINGS. It stays null until a saved string has been read or written.
     * getLastUsedSetting and getLastUseSetting read it only after shouldUseLastSavedSettings() has
     * ruled out null.
     */
    private LastSavedScanSettings mLastSavedScanSettings;
    private SharedPreferences mSharedPreferences;
    /**
     * Held only in memory and never written to preferences. It is copied into each LastUsedSetting
     * built here.
     */
    private boolean mSwitchScanSettings;
    private Context mContext;
    /**
     * Values of enhancementFlag that pick which saved image enhancement is compared or returned.
     * Any other number matches no branch.
     */
    private static final int BRIGHTNESS_SUPPORT = 1;
    private static final int SHARPEN_SUPPORT = 2;
    private static final int CONTRAST_SUPPORT = 3;
    private static final int THRESHOLD_SUPPORT = 4;

    public boolean isSwitchScanSettings() {
        return mSwitchScanSettings;
    }

    public void setSwitchScanSettings(boolean switchScanSettings) {
        mSwitchScanSettings = switchScanSettings;
    }

    public ScanSettingsUtility(Context context) {
        // mContext must be set before init(), because init reads it to reach the preferences.
        mContext = context;
        init();
    }

    public LastSavedScanSettings getLastScanSavedSettings() {
        return mLastSavedScanSettings;
    }

    /**
     * Writes only the flag. The stored JSON and the cached copy are kept, so turning reuse back on
     * restores the earlier settings.
     */
    public void setUseSavedSettings(boolean useSavedSettings) {
        mSharedPreferences.edit().putBoolean(USE_LAST_SETTINGS, useSavedSettings).apply();
    }

    public void saveScanSettings(LastSavedScanSettings lastSavedScanSettings) {
        // When reuse is turned off, nothing is stored and the previously saved settings remain
        // unchanged.
        if(!usingLastSavedSettings())
            return;

        mSharedPreferences.edit().putString(LAST_SETTINGS, new Gson().toJson(lastSavedScanSettings)).apply();
        // Re-parses the string just stored instead of keeping the caller's object, so the cache is
        // a separate Gson-built copy. apply() updates the in-memory preferences at once, so
        // getString already returns the new JSON.
        mLastSavedScanSettings = new Gson().fromJson(mSharedPreferences.getString(LAST_SETTINGS, ""), LastSavedScanSettings.class);
    }

    private void init() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Must follow the preference lookup, since initScanSettings reads mSharedPreferences.
        initScanSettings();
    }

    /**
     * The && stops before isCompatibleSetting when reuse is off or no copy is loaded. This keeps
     * the comparison from reading a null copy.
     */
    public boolean shouldUseLastSavedSettings(List<?> compatibleSettings) {
        return shouldUseLastSavedSettings() && isCompatibleSetting(compatibleSettings);
    }

    public boolean shouldUseLastSavedSettings() {
        return usingLastSavedSettings() && mLastSavedScanSettings != null;
    }

    /**
     * Example: for a list of ScanColorMode options that contains the saved color mode, the result
     * holds that mode with shouldUseSetting true. If the mode is missing from the list, the saved
     * mode is still returned but with shouldUseSetting false. A first element of a type not
     * handled below yields null instead of a holder.
     */
    public LastUsedSetting getLastUsedSetting(List<?> compatibleSettings) {
        LastUsedSetting lastUsedSetting = null;
        // A null or empty list, reuse turned off, or no saved copy gives a holder with a null
        // value. Its flag is then false as well, because shouldUseLastSavedSettings(list) fails on
        // the same conditions.
        if(compatibleSettings == null || compatibleSettings.isEmpty() || !shouldUseLastSavedSettings())
            return new LastUsedSetting<Object>(null,shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);

        // Only the first element is inspected, so the list must hold options of a single type.
        if(compatibleSettings.get(0) instanceof InputSource) {
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getInputSource(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof ContentType){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getSavedContentType(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof DocumentFormat){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getFileFormat(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof ScanResolution){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getResolution(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof ScanColorMode){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getScanColorMode(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof CustomPageSize){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getCustomPageSize(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof ScanFeedDirection){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getScanFeedDirection(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof Compression){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getCompression(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        } else if (compatibleSettings.get(0) instanceof ScanBlankPageDetection){
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getScanBlankPageDetection(), shouldUseLastSavedSettings(compatibleSettings), mSwitchScanSettings);
        }
        return lastUsedSetting;
    }

    /**
     * Uses List.contains, and so equals, against the saved value of the same type. It is reached
     * only from shouldUseLastSavedSettings(list), after the copy is known to be non-null.
     */
    private boolean isCompatibleSetting(List<?> compatibleSettings) {
        boolean isCompatibleSetting = false;
        if (compatibleSettings == null || compatibleSettings.isEmpty())
            return false;

        if (compatibleSettings.get(0) instanceof InputSource) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getInputSource());
        } else if (compatibleSettings.get(0) instanceof ContentType) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getSavedContentType());
        } else if (compatibleSettings.get(0) instanceof DocumentFormat) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getFileFormat());
        } else if (compatibleSettings.get(0) instanceof ScanResolution) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getResolution());
        } else if (compatibleSettings.get(0)  instanceof ScanColorMode) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getScanColorMode());
        } else if (compatibleSettings.get(0) instanceof CustomPageSize) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getCustomPageSize());
        } else if (compatibleSettings.get(0) instanceof ScanFeedDirection) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getScanFeedDirection());
        } else if (compatibleSettings.get(0) instanceof Compression){
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getCompression());
        } else if (compatibleSettings.get(0) instanceof ScanBlankPageDetection) {
                isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getScanBlankPageDetection());
        }
        return isCompatibleSetting;
    }

    /**
     * Read from preferences on each call, so a change made by setUseSavedSettings takes effect
     * immediately.
     */
    public boolean usingLastSavedSettings() {
        return mSharedPreferences.getBoolean(USE_LAST_SETTINGS, true);
    }

    private void initScanSettings(){
        // No stored string means nothing has been saved. The copy then stays null, and
        // shouldUseLastSavedSettings() reports false.
        if(mSharedPreferences.getString(LAST_SETTINGS, null) == null)
            return;

        // The key is present at this point, so the stored JSON is what gets parsed.
        mLastSavedScanSettings = new Gson().fromJson(mSharedPreferences.getString(LAST_SETTINGS, ""), LastSavedScanSettings.class);
    }

    public void setAskToContinueAfterScanning(boolean choice) {
        mSharedPreferences.edit().putBoolean(ASK_TO_CONTINUE_AFTER_SCANNING, choice).apply();
    }

    /**
     * Defaults to false when the user has never made this choice.
     */
    public boolean isAskToContinueAfterScanning() {
        return mSharedPreferences.getBoolean(ASK_TO_CONTINUE_AFTER_SCANNING, false);
    }

    /**
     * Works like getLastUsedSetting, but for image enhancements, whose options all share one type.
     * enhancementFlag picks the saved value: 1 brightness, 2 sharpen, 3 contrast, 4 threshold. Any
     * other flag, or a first element that is not an ImageEnhancement, returns null.
     */
    public LastUsedSetting getLastUseSetting(List<?> compatibleSettings, int enhancementFlag) {
        LastUsedSetting lastUsedSetting = null;
        if(compatibleSettings == null || compatibleSettings.isEmpty() || !shouldUseLastSavedSettings())
            return new LastUsedSetting<Object>(null,shouldUseLastSavedSettings(compatibleSettings,enhancementFlag), mSwitchScanSettings);

        if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==BRIGHTNESS_SUPPORT)
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getBrightnessSupport(), shouldUseLastSavedSettings(compatibleSettings,enhancementFlag), mSwitchScanSettings);
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==SHARPEN_SUPPORT)
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getSharpenSupport(), shouldUseLastSavedSettings(compatibleSettings,enhancementFlag), mSwitchScanSettings);
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==CONTRAST_SUPPORT)
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getContrastSupport(), shouldUseLastSavedSettings(compatibleSettings,enhancementFlag), mSwitchScanSettings);
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==THRESHOLD_SUPPORT)
            lastUsedSetting = new LastUsedSetting<>(mLastSavedScanSettings.getThresholdSupport(), shouldUseLastSavedSettings(compatibleSettings,enhancementFlag), mSwitchScanSettings);
        return lastUsedSetting;
    }

    /**
     * Reads the saved copy directly, so callers must first confirm shouldUseLastSavedSettings().
     * An unknown flag leaves the result false.
     */
    public boolean isCompatibleSetting(List<?> compatibleSettings, int enhancementFlag) {
        boolean isCompatibleSetting = false;
        if (compatibleSettings == null || compatibleSettings.isEmpty())
            return false;

        if (compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==BRIGHTNESS_SUPPORT)
            isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getBrightnessSupport());
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==SHARPEN_SUPPORT)
            isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getSharpenSupport());
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==CONTRAST_SUPPORT)
            isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getContrastSupport());
        else if(compatibleSettings.get(0) instanceof ImageEnhancement && enhancementFlag==THRESHOLD_SUPPORT)
            isCompatibleSetting = compatibleSettings.contains(mLastSavedScanSettings.getThresholdSupport());

        return isCompatibleSetting;
    }

    /**
     * Checks the preference and the loaded copy before the enhancement comparison, so the
     * comparison only runs on a non-null copy.
     */
    public boolean shouldUseLastSavedSettings(List<?> compatibleSettings,int enhancementFlag) {
        return shouldUseLastSavedSettings() && isCompatibleSetting(compatibleSettings,enhancementFlag);
    }

}
