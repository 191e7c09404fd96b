/*
 * Wraps one feed direction as element text, held in a private field.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class FeedDirection {
    @Text
    private String text;
}
