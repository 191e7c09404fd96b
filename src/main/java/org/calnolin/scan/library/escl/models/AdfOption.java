/*
 * Wraps one feeder option, stored as the element's text content.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Text;

public class AdfOption {
    @Text
    public String text;
}
