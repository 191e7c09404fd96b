/*
 * Describes the allowed range and step for one image adjustment, which the parent constructor
 * takes over from an eSCL range object, and adds two fixed choices, automatic and manual. Both
 * ImageEnhancement objects are created once per instance, so every getter hands back the same two
 * objects on each call.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import java.util.Arrays;
import java.util.List;

import org.calnolin.scan.library.shared.models.ScannerInformation.values.RangeAndStepOfInt;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancementType;

public class ImageEnhancementFactor extends RangeAndStepOfInt {
    private final ImageEnhancement imageEnhancementAuto = new ImageEnhancement(ImageEnhancementType.Auto);
    private final ImageEnhancement imageEnhancementManual = new ImageEnhancement(ImageEnhancementType.Manual);

    public ImageEnhancementFactor(org.calnolin.scan.library.escl.models.RangeAndStepOfInt rangeAndStepOfInt) {
        super(rangeAndStepOfInt);
    }

    /**
     * Returns a new fixed-size list on every call, with automatic before manual; adding or
     * removing throws, but the elements are the shared instances.
     */
    public List<ImageEnhancement> getListImageEnhancements() {
        return Arrays.asList(imageEnhancementAuto, imageEnhancementManual);
    }

    public ImageEnhancement getImageEnhancementAuto() {
        return imageEnhancementAuto;
    }

    public ImageEnhancement getImageEnhancementManual() {
        return imageEnhancementManual;
    }

}
