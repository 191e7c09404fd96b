package org.calnolin.scan.library.storage.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorites_files")
public class FavoriteFileDto {
    /**
     * 0 on insert means a new id is generated.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String path;
    public String name;
}
