/*
 * Declares Room access to the favorites_files table. find and findByPath run the same LIKE query
 * on path, so % and _ act as wildcards and only the first matching row comes back. insertRow
 * writes just path and name with INSERT OR REPLACE.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteFileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(FavoriteFileDto favoriteFileDto);

    @Delete
    void delete(FavoriteFileDto favoriteFileDto);

    @Query("SELECT * FROM favorites_files WHERE path LIKE :name LIMIT 1")
    FavoriteFileDto find(String name);

    @Query("SELECT * FROM favorites_files WHERE path LIKE :path LIMIT 1")
    FavoriteFileDto findByPath(String path);

    @Query("SELECT * FROM favorites_files")
    List<FavoriteFileDto> retrieveAll();

    @Query("INSERT OR REPLACE INTO favorites_files (path, name) VALUES (:path, :name);")
    void insertRow(String path, String name);
}
