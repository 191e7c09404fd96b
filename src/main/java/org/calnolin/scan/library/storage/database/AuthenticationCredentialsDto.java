/*
 * Describes the authentication_credentials table: one row per scanner id, holding a nullable
 * risk-acceptance flag and encrypted user name and password values.
 */
package org.calnolin.scan.library.storage.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.calnolin.scan.library.shared.models.EncryptedCredential;

@Entity(tableName = "authentication_credentials")
public class AuthenticationCredentialsDto {
  @PrimaryKey
  @NonNull
  public String scannerId;
  public Boolean userAcceptedSecurityRisk;
  @ColumnInfo(name = "user_name")
  public EncryptedCredential userName;
  public EncryptedCredential password;
}
