/*
 * Pairs the color mode code string of a scanner with a CommonColorModes value. Equality and
 * hashing use only the code, so two instances with the same code but different enum values are
 * equal.
 */
package org.calnolin.scan.library.shared.models.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * @brief Scan settings for color mode.
 */
public class ScanColorMode implements Serializable {

    private String code;
    private CommonColorModes commonColorModes;

    /**
     * Constructor
     *
     * @param code             color mode code
     * @param commonColorModes CommonColorModes enumerated capability
     */
    public ScanColorMode(final String code, final CommonColorModes commonColorModes) {
        this.code = code;
        this.commonColorModes = commonColorModes;
    }

    public String getCode() {
        return code;
    }

    public CommonColorModes getColorMode() {
        return commonColorModes;
    }

    @SuppressWarnings({ "PMD.BooleanGetMethodName", "PMD.OnlyOneReturn" })
    @Override
    public boolean equals(final Object aObject) {
        if (this == aObject) {
            return true;
        }

        if (aObject == null || getClass() != aObject.getClass()) {
            return false;
        }

        final ScanColorMode scanColorMode = (ScanColorMode) aObject;
        return Objects.equals(code, scanColorMode.code);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which matches equals, where two null codes compare equal
        // through Objects.equals.
        return code != null ? code.hashCode() : 0;
    }
}
