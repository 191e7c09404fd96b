/*
 * Intent wrapper whose equality and hashing use only the text, so lists such as SupportedIntents
 * can be checked with contains.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class Intent {
    @Text
    public String text;

    @Override
    public String toString() {
        // Unlike Format, the text is wrapped as Intent{text='...'} rather than returned raw.
        return "Intent{" +
                "text='" + text + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Intent intent = (Intent) o;

        // Two intents whose texts are both null compare as equal.
        return text != null ? text.equals(intent.text) : intent.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
