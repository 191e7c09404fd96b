/*
 * Declares Room access to the favorites table: insert-or-replace and delete of whole rows,
 * single-row lookup by name or by id, and a full listing. The single-row lookups return null when
 * nothing matches.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(FavoriteDto favorite);

    @Delete
    void delete(FavoriteDto favorite);

    @Query("SELECT * FROM favorites WHERE name = :name LIMIT 1")
    FavoriteDto find(String name);

    @Query("SELECT * FROM favorites WHERE id = :id LIMIT 1")
    FavoriteDto findById(String id);

    @Query("SELECT * FROM favorites")
    List<FavoriteDto> retrieveAll();

}
