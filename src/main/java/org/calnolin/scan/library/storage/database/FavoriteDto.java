/*
 * Room row for the favorites table, keyed by a non-null name; id, type and index are plain
 * columns.
 */
package org.calnolin.scan.library.storage.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorites")
public class FavoriteDto {
    @PrimaryKey
    @NonNull
    public String name;

    public String id;
    public String type;
    public int index;
}
