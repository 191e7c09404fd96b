/*
 * Parses, orders and prints major.minor protocol versions. A Version made without fromString stays
 * 0.0. Ordering compares the major number first, then the minor.
 */
package org.calnolin.scan.library.shared.models;

import java.io.Serializable;

import timber.log.Timber;

public class Version implements Comparable<Version>, Serializable {
    private int major;
    private int minor;

    /**
     * Splits on a literal dot and reads the first two parts, ignoring any extra parts; any failure
     * logs a warning and returns null. Examples: "2.63" gives 2.63, "1.2.3" gives 1.2, and "3",
     * "a.1" and "-1.0" each give null.
     */
    public static Version fromString(String versionString) {
        if (versionString == null) {
            return null;
        }
        try {
            Version version = new Version();
            String[] versionSplit = versionString.split("\\.");
            version.major = Integer.parseInt(versionSplit[0]);
            version.minor = Integer.parseInt(versionSplit[1]);
            if (version.major < 0 || version.minor < 0) {
                throw new IllegalArgumentException("Version numbers negative: " + versionString);
            }
            return version;
        } catch (Exception ex) {
            Timber.w(ex, "Could not determine endpoint version. Value: %s", versionString);
            return null;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public int compareTo(Version o) {
        if (this.equals(o)) {
            return 0;
        }
        if (this.major < o.major) {
            return -1;
        } else if (this.major > o.major) {
            return 1;
        } else {
            // When the major numbers match, returns the difference of the minors, so 2.5 against
            // 2.3 gives 2; callers should test only the sign.
            return this.minor - o.minor;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Version version = (Version) o;

        return major == version.major && minor == version.minor;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
