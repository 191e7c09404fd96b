/*
 * Describes a file the user marked as a favourite by path and display name, built from a File, an
 * Android DocumentFile, a database DTO or raw strings. Only the DTO constructor sets id; the
 * others leave it at 0.
 */
package org.calnolin.scan.library.storage;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import org.calnolin.scan.library.storage.database.FavoriteFileDto;

public class FavoriteFile {
    private int id;
    private String path;
    private String name;

    public FavoriteFile(File file) {
        this.path = file.getPath();
        this.name = file.getName();
    }
    public FavoriteFile(DocumentFile file) {
        this.path = getPathFile(file.getUri().getPath());
        this.name = file.getName();
    }

    public FavoriteFile(FavoriteFileDto model) {
        this.id = model.id;
        this.path = model.path;
        this.name = model.name;
    }

    public FavoriteFile(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public int getID() { return id; }

    public String getPath() { return path; }

    public String getName() { return name; }

    /**
     * Keeps the text after the last colon of the URI path, so "/tree/primary:Scans/a.pdf" becomes
     * "Scans/a.pdf"; with no colon, lastIndexOf gives -1 and the whole path is kept.
     */
    private String getPathFile(String path) { return path.substring(path.lastIndexOf(":") + 1); }

    @Override
    public String toString() {
        return "FavoriteFile{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
