/*
 * Edge auto-detection value wrapped as text. Equality and hashing use only the text, so edge lists
 * can be checked with contains.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class SupportedEdge {

    @Text
    public String text;

    @Override
    public String toString() {
        return "SupportedEdge{" +
                "text='" + text + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SupportedEdge that = (SupportedEdge) o;

        // Two edges whose texts are both null compare as equal.
        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
