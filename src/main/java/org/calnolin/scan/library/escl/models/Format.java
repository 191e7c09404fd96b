/*
 * Document format wrapper whose equality and hash use only the text, so a Set<Format> in
 * SettingProfile merges formats with equal text.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class Format {
    @Text
    public String text;

    /**
     * Returns the raw text, which may be null.
     */
    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Format format = (Format) o;

        // Two formats whose texts are both null compare as equal.
        return text != null ? text.equals(format.text) : format.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
