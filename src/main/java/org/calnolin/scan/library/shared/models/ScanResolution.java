/*
 * Serializable pair of X and Y resolution values, with value equality, an ordering and an "X x Y"
 * text form.
 */
package org.calnolin.scan.library.shared.models;

import java.io.Serializable;

public class ScanResolution implements Serializable {
    private int X;
    private int Y;

    public ScanResolution(int x, int y) {
        this.X = x;
        this.Y = y;
    }

    public int getX() {
        return X;
    }

    public int getY() {
        return Y;
    }

    /**
     * Orders by X, then by Y. For example, (300,600) against (300,300) has equal X, so the result
     * is 600-300 = 300, which is positive.
     */
    public static int compare(ScanResolution lhs, ScanResolution rhs) {
        int compareResult = lhs.getX() - rhs.getX();

        if (compareResult == 0) {
            compareResult = lhs.getY() - rhs.getY();
        }

        return compareResult;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        ScanResolution toCompare = (ScanResolution) obj;

        if (this.X != toCompare.X) {
            return false;
        }

        if (this.Y != toCompare.Y) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; for example, 300 x 300 hashes to 31*300+300 = 9600.
        return 31 * this.X + this.Y;
    }

    @Override
    public String toString() {
        return String.format("%d x %d", X, Y);
    }
}
