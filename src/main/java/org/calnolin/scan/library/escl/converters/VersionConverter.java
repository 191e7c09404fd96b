/*
 * Simple XML converter that reads an element's text into a Version with Version.fromString and
 * writes a Version back as its toString text.
 */
package org.calnolin.scan.library.escl.converters;

import org.calnolin.scan.library.shared.models.Version;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class VersionConverter implements Converter<Version> {
    @Override
    public Version read(InputNode node) throws Exception {
        return Version.fromString(node.getValue());
    }

    @Override
    public void write(OutputNode node, Version value) throws Exception {
        node.setValue(value.toString());
    }
}
