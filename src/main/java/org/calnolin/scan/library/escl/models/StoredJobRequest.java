/*
 * Nested scan setting whose PIN and job name are each omitted when null.
 */
package org.calnolin.scan.library.escl.models;

import org.simpleframework.xml.Element;

public class StoredJobRequest {

    @Element(required = false)
    public String PIN;
    @Element(required = false)
    public String JobName;
}
