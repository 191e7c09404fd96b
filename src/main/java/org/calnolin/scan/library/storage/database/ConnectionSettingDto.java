/*
 * Describes the connection_settings table, where each scanner has at most one row per service
 * type, holding its url, scan root and representation path text.
 */
package org.calnolin.scan.library.storage.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.support.ServiceType;

@Entity(tableName = "connection_settings", primaryKeys = {"scanner_id", "service_type"})
public class ConnectionSettingDto {
  @NonNull
  @ColumnInfo(name = "scanner_id")
  public String scannerId;
  @NonNull
  @ColumnInfo(name = "service_type")
  public ServiceType serviceType;
  // Stored through HttpUrlConverter and may be null.
  @ColumnInfo(name = "url")
  public HttpUrl url;
  @ColumnInfo(name = "scan_root")
  public String scanRoot;
  @ColumnInfo(name = "representation_path")
  public String representationPaths;
}
