/*
 * Holder with final fields, built by ScanSettingsUtility. It carries a saved value, whether that
 * value may be applied to the offered options, and the utility's switch flag as it was when the
 * holder was made.
 */
package org.calnolin.scan.library.storage.scansettings;

public class LastUsedSetting<T> {
    private final T mValue;
    private final boolean mShouldUseSetting;
    private final boolean mSwitchScanSettings;

    public LastUsedSetting(T value, boolean shouldUseSetting, boolean switchScanSettings) {
        this.mValue = value;
        this.mShouldUseSetting = shouldUseSetting;
        this.mSwitchScanSettings = switchScanSettings;
    }

    public T getValue() {
        return mValue;
    }

    public boolean shouldUseSetting() {
        return mShouldUseSetting;
    }

    public boolean isSwitchScanSettings() {
        return mSwitchScanSettings;
    }
}
