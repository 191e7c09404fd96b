package org.calnolin.scan.library.shared.support;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.library.shared.models.common.DocumentFormat;

/**
 * Files of one finished scan, in page order, with their format and how long the scan took.
 */
public class ScanResult {
    private final List<File> paths = new ArrayList<>();
    private DocumentFormat type;
    /**
     * Milliseconds.
     */
    private long duration;

    /**
     * The list itself, so callers may change it in place.
     */
    public List<File> getPaths() {
        return paths;
    }

    public void addFile(File file) {
        paths.add(file);
    }

    public DocumentFormat getType() {
        return type;
    }

    public void setType(DocumentFormat type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
