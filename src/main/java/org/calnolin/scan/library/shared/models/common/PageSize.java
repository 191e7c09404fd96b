/*
 * Describes a named page size with width, height and offsets stored in one unit, converting them
 * to inches or millimetres on request. The static factories build fresh instances of common sizes,
 * getRotated copies with width and height swapped, and setFitsRotated changes the object in place
 * and returns it so calls can be chained. Equality covers every field except mustHonor, while
 * isSuitableAsDefaultPage compares only name, unit and dimensions.
 */
package org.calnolin.scan.library.shared.models.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * Information about a possible page size.
 *
 */
public class PageSize implements Serializable {
    /**
     * Each factory returns a new object, so changing one through setFitsRotated does not alter
     * sizes obtained elsewhere.
     */
    public static PageSize getPageSizeUSLetter() {
        return new PageSize("US Letter", 8.5d, 11.0d, Unit.Inches);
    }

    public static PageSize getPageSizeA4() {
        return new PageSize("A4", 210d, 297d, Unit.Millimeters);
    }

    public static PageSize getPageSize4x6() {
        return new PageSize("4 × 6\"", 4d, 6d, Unit.Inches);
    }

    public static PageSize getPageSize5x7() {
        return new PageSize("5 × 7\"", 5d, 7d, Unit.Inches);
    }

    public static PageSize getPageSizeUSLegal() {
        return new PageSize("US Legal", 8.5d, 14.0d, Unit.Inches);
    }

    public static PageSize getPageSizeA3() {
        return new PageSize("A3", 297d, 420d, Unit.Millimeters);
    }

    public static PageSize getPageSizeA5() {
        return new PageSize("A5", 148d, 210d, Unit.Millimeters);
    }

    public static PageSize getPageSize11x17() {
        return new PageSize("11 × 17\"", 11d, 17d, Unit.Inches);
    }

    public static PageSize getPageSizeHagaki() {
        return new PageSize("Hagaki", 100d, 148d, Unit.Millimeters);
    }

    public static PageSize getPageSizeL() {
        return new PageSize("L", 3.5d, 5d, Unit.Inches);
    }

    public static PageSize getPageSize8x10() {
        return new PageSize("8 × 10\"", 8d, 10d, Unit.Inches);
    }

    public static PageSize getPageSizeJIS_B4() {
        return new PageSize("JIS B4", 257d, 364d, Unit.Millimeters);
    }

    public static PageSize getPageSizeJIS_B5() {
        return new PageSize("JIS B5", 182d, 257d, Unit.Millimeters);
    }

    public static PageSize getPageSize89x119_MM() {
        return new PageSize("89 × 119 mm", 89d, 119d, Unit.Millimeters);
    }

    public static PageSize getPageSize54x86_MM() {
        return new PageSize("54 × 86 mm", 54d, 86d, Unit.Millimeters);
    }

    public enum Unit {
        Millimeters, Inches;

        @SuppressWarnings("PMD.OnlyOneReturn")
        @Override
        public String toString() {
            // The default branch can't be reached with the two declared units; the strings are
            // short unit labels.
            switch (this) {
                case Millimeters:
                    return "mm";
                case Inches:
                    return "inch";
                default:
                    throw new IllegalArgumentException("Value not defined");
            }
        }
    }

    /**
     * Millimetres per inch; millimetre values are divided by it to get inches and inch values
     * multiplied by it to get millimetres.
     */
    private final static double INCH_TO_MILLIMETERS = 25.4d;

    private String name;

    private double width;

    private double height;

    private Unit unit;

    private double xOffset;

    private double yOffset;

    private boolean fitsRotated;

    private boolean mustHonor;

    /**
     * Creates a size known only by name: zero width, height and offsets in inches, with
     * fitsRotated set true.
     */
    public PageSize(final String name, boolean mustHonor) {
        this(name, 0d, 0d, Unit.Inches, 0d, 0d, true, mustHonor);
    }


    public PageSize(final String name, double width, double height, Unit unit) {
        this(name, width, height, unit, 0d, 0d);
    }

    /**
     * The shorter constructors delegate here or to the full one; all of them set mustHonor true
     * except the name-only one, which takes it as an argument.
     */
    public PageSize(final String name, double width, double height, Unit unit, double xOffset, double yOffset) {
        this(name, width, height, unit, xOffset, yOffset, true, true);
    }

    public PageSize(final String name, double width, double height, Unit unit, final boolean fitsRotated) {
        this(name, width, height, unit, 0d, 0d, fitsRotated, true);
    }

    public PageSize(final String name, double width, double height, Unit unit, double xOffset, double yOffset, final boolean fitsRotated, boolean mustHonor) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.unit = unit;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.fitsRotated = fitsRotated;
        this.mustHonor = mustHonor;
    }

    /**
     * Get width in inches.
     *
     * @return Width in inches.
     */
    public double getWidthInch() {
        // Millimetre sizes are divided by 25.4: the 210 mm width of A4 gives about 8.27 inches.
        return this.unit == Unit.Inches ? this.width : this.width / INCH_TO_MILLIMETERS;
    }

    /**
     * Get height in inches.
     *
     * @return Height in inches.
     */
    public double getHeightInch() {
        return this.unit == Unit.Inches ? this.height : this.height / INCH_TO_MILLIMETERS;
    }

    /**
     * Get width in millimeteres.
     *
     * @return Width in mm.
     */
    public double getWidthMillimeters() {
        // Inch sizes are multiplied by 25.4: the 8.5 inch width of US Letter gives 215.9 mm.
        return this.unit == Unit.Millimeters ? this.width : this.width * INCH_TO_MILLIMETERS;
    }

    /**
     * Get height in millimeters.
     *
     * @return Height in mm.
     */
    public double getHeightMillimeters() {
        return this.unit == Unit.Millimeters ? this.height : this.height * INCH_TO_MILLIMETERS;
    }

    /**
     * Get width in values at the unit.
     *
     * @return Width at unit.
     */
    public double getWidth() {
        // Raw value in the stored unit, with no conversion; check getUnit before using it.
        return width;
    }

    /**
      * Get height in values at the unit.
      *
      * @return Height at unit.
      */
    public double getHeight() {
        return height;
    }

    /**
     * Offsets convert the same way as width and height; there are no millimetre getters for them.
     */
    public double getxOffsetInch() {
        return this.unit == Unit.Inches ? this.xOffset : this.xOffset / INCH_TO_MILLIMETERS;
    }

    public double getyOffsetInch() {
        return this.unit == Unit.Inches ? this.yOffset : this.yOffset / INCH_TO_MILLIMETERS;
    }

    /**
     * Get wrapped size rotated.
     *
     * @return Wrapped rotated size.
     */
    public PageSize getRotated() {
        // Returns a new object with width and height swapped, so A4 at 210 × 297 mm becomes 297 ×
        // 210 mm, keeping name, unit, offsets and both flags; the original is unchanged.
        return new PageSize(this.name, this.height, this.width, this.unit, this.xOffset, this.yOffset, this.fitsRotated, this.mustHonor);
    }

    /**
     * Get name of the page size.
     *
     * @return Name describing the page size.
     */
    public String getName() {
        return name;
    }

    public Unit getUnit() {
        return unit;
    }

    public boolean fitsRotated() {
        return fitsRotated;
    }

    /**
     * Changes this instance and returns it, which lets PageSizeFactory set the flag inside a
     * stream map step.
     */
    public PageSize setFitsRotated(final boolean fitsRotated) {
        this.fitsRotated = fitsRotated;

        return this;
    }

    public boolean isMustHonor() {
        return mustHonor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        PageSize pageSize = (PageSize) o;

        // mustHonor is not compared, so sizes that differ only in it are equal.
        return Double.compare(pageSize.width, width) == 0 && Double.compare(pageSize.height, height) == 0 &&
                fitsRotated == pageSize.fitsRotated && Double.compare(pageSize.xOffset, xOffset) == 0 &&
                Double.compare(pageSize.yOffset, yOffset) == 0 && Objects.equals(this.name, pageSize.name) &&
                unit == pageSize.unit;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(width, height, name, fitsRotated, unit, xOffset, yOffset);
    }

    @Override
    public String toString() {
        // Returns just the name, such as "A4", with no dimensions.
        return this.name;
    }

    /**
     * Ignores offsets, fitsRotated and mustHonor; a rotated copy has swapped width and height and
     * so does not match its original, and null gives false.
     */
    public boolean isSuitableAsDefaultPage(final PageSize pageSize) {
        if (pageSize == null)
            return false;

        return Objects.equals(this.name, pageSize.name) &&
                unit == pageSize.unit &&
                Double.compare(pageSize.width, width) == 0 && Double.compare(pageSize.height, height) == 0;
    }
}
