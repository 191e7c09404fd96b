/*
 * Saves a LastSavedScanSettings through ScanSettingsUtility, then reads it back through a second
 * ScanSettingsUtility on the same application context. The saved brightness, compression,
 * resolution and blank-page choice are looked up in option lists built anew from the same range.
 * Each of these lookups must report that the saved setting should be used and must return the
 * matching option. A lookup for an enhancement that was never saved must report that the setting
 * should not be used.
 */
package org.calnolin.scan.library.storage.scansettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.calnolin.scan.library.escl.models.RangeAndStepOfInt;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.CompressionFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.ImageEnhancementFactor;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.ScanBlankPageDetection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanSettingsUtilityTest {

    /**
     * Selectors passed with the enhancement list to getLastUseSetting; only brightness is saved,
     * so the sharpen lookup finds nothing to use.
     */
    private static final int BRIGHTNESS_SUPPORT = 1;
    private static final int SHARPEN_SUPPORT = 2;

    /**
     * The settings go through Gson into the preferences; a later screen reads them back and
     * must find the saved choices among freshly built option lists.
     */
    @Test
    public void savedChoicesAreFoundAgainByALaterScreen() {
        Context context = RuntimeEnvironment.getApplication();
        RangeAndStepOfInt range = new RangeAndStepOfInt();
        // One range, -100 to 100 in steps of 1, serves both brightness and compression.
        range.Min = -100;
        range.Max = 100;
        range.Step = 1;
        ImageEnhancementFactor brightness = new ImageEnhancementFactor(range);
        CompressionFactor compression = new CompressionFactor(range);
        brightness.getImageEnhancementManual().setValue(40);
        compression.getManualCompression().setValue(20);
        LastSavedScanSettings settings = new LastSavedScanSettings(Version.fromString("2.6"));
        settings.setBrightnessSupport(brightness.getImageEnhancementManual());
        // The brightness number is stored apart from the chosen option and read back through
        // getBrightValue.
        settings.setBrightValue(40);
        settings.setCompression(compression.getManualCompression());
        settings.setResolution(new ScanResolution(300, 300));
        settings.setScanBlankPageDetection(ScanBlankPageDetection.DISABLE);
        new ScanSettingsUtility(context).saveScanSettings(settings);

        // A second utility object reads what the first one saved, so the values come from storage,
        // not from a shared object.
        ScanSettingsUtility restored = new ScanSettingsUtility(context);
        ImageEnhancementFactor newBrightness = new ImageEnhancementFactor(range);
        CompressionFactor newCompression = new CompressionFactor(range);

        LastUsedSetting<?> brightnessSetting = restored.getLastUseSetting(newBrightness.getListImageEnhancements(), BRIGHTNESS_SUPPORT);
        assertTrue(brightnessSetting.shouldUseSetting());
        // The expected value is the manual entry of the newly built list, not the object that was
        // saved.
        assertEquals(newBrightness.getImageEnhancementManual(), brightnessSetting.getValue());
        assertEquals(Integer.valueOf(40), restored.getLastScanSavedSettings().getBrightValue());
        assertFalse(restored.getLastUseSetting(newBrightness.getListImageEnhancements(), SHARPEN_SUPPORT).shouldUseSetting());

        LastUsedSetting<?> compressionSetting = restored.getLastUsedSetting(newCompression.getCompressions());
        assertTrue(compressionSetting.shouldUseSetting());
        assertEquals(newCompression.getManualCompression(), compressionSetting.getValue());

        // The saved 300 × 300 is found as the second of the two offered resolutions.
        LastUsedSetting<?> resolutionSetting = restored.getLastUsedSetting(Arrays.asList(new ScanResolution(150, 150), new ScanResolution(300, 300)));
        assertTrue(resolutionSetting.shouldUseSetting());
        assertEquals(new ScanResolution(300, 300), resolutionSetting.getValue());
        assertEquals(ScanBlankPageDetection.DISABLE, restored.getLastUsedSetting(Arrays.asList(ScanBlankPageDetection.values())).getValue());
    }
}
