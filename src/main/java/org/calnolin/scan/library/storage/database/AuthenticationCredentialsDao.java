/*
 * Declares the Room data access for stored scanner credentials: an upsert keyed by scanner id, a
 * delete matched on that key, and a single-row lookup that returns null when no row exists.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface AuthenticationCredentialsDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertOrReplace(AuthenticationCredentialsDto authenticationCredential);

  @Delete
  void delete(AuthenticationCredentialsDto authenticationCredential);

  @Query("SELECT * FROM authentication_credentials WHERE scannerId = ? LIMIT 1")
  AuthenticationCredentialsDto findById(String scannerId);
}
