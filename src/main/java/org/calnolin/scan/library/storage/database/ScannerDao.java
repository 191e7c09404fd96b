/*
 * Declares the scanners-table operations that Room implements, all keyed by the text id.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ScannerDao {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertOrReplace(ScannerDto scanner);

  /**
   * Update and delete match on id and return the number of rows changed.
   */
  @Update
  int update(ScannerDto scanner);

  @Delete
  int delete(ScannerDto scanner);

  @Query("SELECT * FROM scanners WHERE id = :id LIMIT 1")
  ScannerDto find(String id);

  @Query("SELECT * FROM scanners")
  List<ScannerDto> retrieveAll();

  /**
   * Removes every row whose manual flag equals the argument, so false drops automatically found
   * scanners and true the manually added ones; returns the count removed.
   */
  @Query("DELETE FROM scanners WHERE manual = :manual")
  int deleteAllAutomaticallyFound(boolean manual);
}
