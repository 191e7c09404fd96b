/*
 * Wraps a DocumentFile with its modification time and name read once at construction, so sorting
 * compares fixed values.
 */
package org.calnolin.scan.application.helpers;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

public class DFileWrapper implements Comparable<DFileWrapper> {
    public final DocumentFile file;
    public final long lastModified;
    public final String name;

    public DFileWrapper(DocumentFile file) {
        this.file = file;
        lastModified = file.lastModified();
        name = file.getName();
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    /**
     * Newest first, ties in reverse name order: times 100 and 200 put 200 first; equal times put
     * "b" before "a".
     */
    @Override
    public int compareTo(@NonNull DFileWrapper o) {
        if (getLastModified() == o.getLastModified()) {
            return o.getName().compareTo(getName());
        } else {
            return Long.compare(o.getLastModified(), getLastModified());
        }
    }
}
