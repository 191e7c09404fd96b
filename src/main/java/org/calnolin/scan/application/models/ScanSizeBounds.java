/*
 * Holds optional minimum and maximum page width and height in inches, and checks a CustomPageSize
 * against them. A null limit means that side is unbounded. The class is Serializable, so it can be
 * passed in Bundles or Intents.
 */
package org.calnolin.scan.application.models;

import java.io.Serializable;

import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.storage.CustomPageSize;

public class ScanSizeBounds implements Serializable {
    private Double mMaxHeightInches;
    private Double mMaxWidthInches;
    private Double mMinHeightInches;
    private Double mMinWidthInches;

    public ScanSizeBounds(Double maxHeightInches, Double maxWidthInches, Double minHeightInches, Double minWidthInches) {
        mMaxHeightInches = maxHeightInches;
        mMaxWidthInches = maxWidthInches;
        mMinHeightInches = minHeightInches;
        mMinWidthInches = minWidthInches;
    }

    public boolean isPageSizeWithinBounds(CustomPageSize pageSize) {
        PageSize size = pageSize.getPageSize();
        // All four comparisons are inclusive. With max width 8.5 and other limits null, an
        // 8.5-inch-wide page passes and a 9-inch-wide page fails.
        return (mMaxWidthInches == null || size.getWidthInch() <= mMaxWidthInches) &&
                (mMaxHeightInches == null || size.getHeightInch() <= mMaxHeightInches) &&
                (mMinWidthInches == null || size.getWidthInch() >= mMinWidthInches) &&
                (mMinHeightInches == null || size.getHeightInch() >= mMinHeightInches);
    }

    public Double getMaxHeightInches() {
        return mMaxHeightInches;
    }

    public Double getMaxWidthInches() {
        return mMaxWidthInches;
    }

    public Double getMinHeightInches() {
        return mMinHeightInches;
    }

    public Double getMinWidthInches() {
        return mMinWidthInches;
    }

}
