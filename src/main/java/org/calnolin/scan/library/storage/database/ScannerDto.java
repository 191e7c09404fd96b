package org.calnolin.scan.library.storage.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.support.ServiceType;

/**
 * One row per scanner, keyed by its id. The connection settings live in their own table.
 */
@Entity(tableName = "scanners")
public class ScannerDto {
  @PrimaryKey
  @NonNull
  public String id;
  /**
   * True for scanners the user added by hand; discovered ones are false.
   */
  public boolean manual;
  public String name;
  public String manufacturer;
  @ColumnInfo(name = "make_and_model")
  public String makeAndModel;
  @ColumnInfo(name = "protocol_version")
  public Version protocolVersion;
  @ColumnInfo(name = "calnolin_certified_scan")
  public Version calnolinCertifiedScan;
  @ColumnInfo(name = "scanner_information")
  public ScannerInformation scannerInformation;
  @ColumnInfo(name = "selected_service_type")
  public ServiceType selectedServiceType;
}
