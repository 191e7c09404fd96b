/*
 * Declares Room operations on stored connection settings: bulk upsert, deletion by entity, by
 * scanner or of everything, and lookups by scanner id or by a url LIKE pattern.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ConnectionSettingDao {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertOrReplace(List<ConnectionSettingDto> connectionSetting);

  @Delete
  int delete(ConnectionSettingDto connectionSetting);

  @Query("DELETE FROM connection_settings WHERE scanner_id = ?")
  int deleteAll(String scannerId);

  @Query("DELETE FROM connection_settings")
  void deleteAll();

  @Query("SELECT * FROM connection_settings WHERE scanner_id = ?")
  List<ConnectionSettingDto> find(String scannerId);

  /**
   * The caller supplies the whole pattern, wildcards included; without a % the pattern matches
   * only url text equal to it apart from ASCII case.
   */
  @Query("SELECT * FROM connection_settings WHERE url LIKE  ?")
  List<ConnectionSettingDto> findByIp(String scannerUrlQuery);

}
