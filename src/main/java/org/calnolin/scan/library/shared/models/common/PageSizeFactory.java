/*
 * Filters a fixed catalogue of standard page sizes down to those that fit within inch bounds in
 * portrait or landscape orientation. Sizes that fit only sideways are rotated, and the fitsRotated
 * flag of each result records whether it also fits turned the other way. The result is sorted by
 * name in descending order.
 */
package org.calnolin.scan.library.shared.models.common;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class PageSizeFactory {
    public static List<PageSize> getAvailablePageSizes(
            final Double minWidthInch,
            final Double minHeightInch,
            final Double widthInch,
            final Double heightInch) {

        // A null bound leaves that side open: no maximum, or a minimum of zero inches.
        final double maxWidth = null == widthInch ? Double.MAX_VALUE : widthInch;
        final double maxHeight = null == heightInch ? Double.MAX_VALUE : heightInch;
        final double minWidth = null == minWidthInch ? 0 : minWidthInch;
        final double minHeight = null == minHeightInch ? 0 : minHeightInch;

        // A fresh list of new objects on each call, so the in-place setFitsRotated in the stream
        // doesn't carry over between calls.
        final List<PageSize> availablePageSizes = initializePageSizes();

        // Keeps sizes that fit either way. One that fails portrait is swapped to landscape with
        // fitsRotated false, then any size still failing the sideways test gets fitsRotated false.
        // Names sort in reverse, so "US Letter" comes before "US Legal" and both before "A4". With
        // a maximum of 8.5 × 11.7 inches, US Letter at 8.5 × 11 fits upright, but sideways its 11
        // inch width exceeds 8.5, so fitsRotated becomes false.
        return Stream.of(availablePageSizes).filter(pageSize ->
                fitsAsPortrait(minWidth, minHeight, maxWidth, maxHeight, pageSize)
                        || fitsAsLandscape(minWidth, minHeight, maxWidth, maxHeight, pageSize))
                .map(pageSize -> fitsAsPortrait(minWidth, minHeight, maxWidth, maxHeight, pageSize) ? pageSize
                        : pageSize.getRotated().setFitsRotated(false))
                .map(pageSize -> fitsAsLandscape(minWidth, minHeight, maxWidth, maxHeight, pageSize) ? pageSize
                        : pageSize.setFitsRotated(false))
                .sorted((o1, o2) -> o2.getName().compareTo(o1.getName()))
                .collect(Collectors.toList());
    }

    private static List<PageSize> initializePageSizes() {
        final List<PageSize> availablePageSizes = new ArrayList<>();

        availablePageSizes.add(PageSize.getPageSizeUSLetter());
        availablePageSizes.add(PageSize.getPageSizeA4());
        availablePageSizes.add(PageSize.getPageSize4x6());
        availablePageSizes.add(PageSize.getPageSize5x7());
        availablePageSizes.add(PageSize.getPageSizeUSLegal());
        availablePageSizes.add(PageSize.getPageSizeA3());
        availablePageSizes.add(PageSize.getPageSizeA5());
        availablePageSizes.add(PageSize.getPageSize11x17());
        availablePageSizes.add(PageSize.getPageSizeHagaki());
        availablePageSizes.add(PageSize.getPageSizeL());
        availablePageSizes.add(PageSize.getPageSize8x10());
        availablePageSizes.add(PageSize.getPageSizeJIS_B4());
        availablePageSizes.add(PageSize.getPageSizeJIS_B5());
        availablePageSizes.add(PageSize.getPageSize89x119_MM());
        availablePageSizes.add(PageSize.getPageSize54x86_MM());

        return availablePageSizes;
    }

    private static boolean fitsAsPortrait(final double minWidth, final double minHeight,
                                          final double maxWidth, final double maxHeight, PageSize pageSize) {
        // Bounds are inclusive, and both sizes and bounds are in inches.
        return pageSize.getWidthInch() <= maxWidth &&
                pageSize.getHeightInch() <= maxHeight &&
                pageSize.getWidthInch() >= minWidth &&
                pageSize.getHeightInch() >= minHeight;
    }

    private static boolean fitsAsLandscape(final double minWidth, final double minHeight,
                                           final double maxWidth, final double maxHeight, PageSize pageSize) {
        // Same test with width and height swapped.
        return pageSize.getHeightInch() <= maxWidth &&
                pageSize.getWidthInch() <= maxHeight &&
                pageSize.getHeightInch() >= minWidth &&
                pageSize.getWidthInch() >= minHeight;
    }
}
