package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class ColorMode {
    @Text
    public String text;

    /**
     * Compared by text alone, so repeated colour modes collapse in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColorMode colorMode = (ColorMode) o;

        return text != null ? text.equals(colorMode.text) : colorMode.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
