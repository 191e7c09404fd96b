/*
 * Stores ScannerDto objects in the scanners table, turning the boolean manual flag into 0 or 1 and
 * the version, scanner-information and service-type fields into text through static converter
 * methods. Insert, update and delete each run in their own transaction, while find and retrieveAll
 * read through a pooled query and rebuild DTOs with the reverse conversions. The insert and update
 * adapters bind the same nine columns in the same order, so a column added to one must be added to
 * the other and to both readers. Update and delete report how many rows they changed.
 */
package org.calnolin.scan.library.storage.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.library.storage.database.converters.ScannerInformationConverter;
import org.calnolin.scan.library.storage.database.converters.ServiceTypeConverter;
import org.calnolin.scan.library.storage.database.converters.VersionConverter;

/**
 * Room implementation of ScannerDao. Column order and bind indexes must stay in step with
 * ScannerDto.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScannerDao_Impl implements ScannerDao {
  // Database shared by all adapters, statements and queries below.
  private final RoomDatabase __db;

  // INSERT OR REPLACE keyed on id: when a scanner with the same id exists, its old row is deleted
  // and the new one inserted.
  private final EntityInsertionAdapter<ScannerDto> __insertionAdapterOfScannerDto;

  // Matches on id only, so the other DTO fields play no part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<ScannerDto> __deletionAdapterOfScannerDto;

  // Rewrites all nine columns of the row found by id; OR ABORT makes a constraint failure throw
  // and undo the statement.
  private final EntityDeletionOrUpdateAdapter<ScannerDto> __updateAdapterOfScannerDto;

  // Reusable DELETE whose single argument selects manual or automatic rows.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAutomaticallyFound;

  public ScannerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScannerDto = new EntityInsertionAdapter<ScannerDto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `scanners` (`id`,`manual`,`name`,`manufacturer`,`make_and_model`,`protocol_version`,`calnolin_certified_scan`,`scanner_information`,`selected_service_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScannerDto value) {
        // The id column is NOT NULL with no default, so a null id here makes the insert fail with
        // a constraint error.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // The boolean is stored as an integer, true as 1 and false as 0.
        final int _tmp;
        _tmp = value.manual ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.manufacturer == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.manufacturer);
        }
        if (value.makeAndModel == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.makeAndModel);
        }
        final String _tmp_1;
        // Both version fields go through the same converter; when it returns null the column is
        // stored as NULL.
        _tmp_1 = VersionConverter.fromProtocolVersion(value.protocolVersion);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = VersionConverter.fromProtocolVersion(value.calnolinCertifiedScan);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3;
        // Scanner information is kept as a single text value in the form
        // ScannerInformationConverter produces.
        _tmp_3 = ScannerInformationConverter.fromScannerInformation(value.scannerInformation);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = ServiceTypeConverter.fromServiceType(value.selectedServiceType);
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
      }
    };
    this.__deletionAdapterOfScannerDto = new EntityDeletionOrUpdateAdapter<ScannerDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `scanners` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScannerDto value) {
        // A null id binds NULL, and id = NULL matches no row, so the delete returns 0.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfScannerDto = new EntityDeletionOrUpdateAdapter<ScannerDto>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 9 set the columns, 10 is the id of the row to change.
        return "UPDATE OR ABORT `scanners` SET `id` = ?,`manual` = ?,`name` = ?,`manufacturer` = ?,`make_and_model` = ?,`protocol_version` = ?,`calnolin_certified_scan` = ?,`scanner_information` = ?,`selected_service_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScannerDto value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // The boolean is stored as an integer, true as 1 and false as 0.
        final int _tmp;
        _tmp = value.manual ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.manufacturer == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.manufacturer);
        }
        if (value.makeAndModel == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.makeAndModel);
        }
        final String _tmp_1;
        _tmp_1 = VersionConverter.fromProtocolVersion(value.protocolVersion);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = VersionConverter.fromProtocolVersion(value.calnolinCertifiedScan);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = ScannerInformationConverter.fromScannerInformation(value.scannerInformation);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = ServiceTypeConverter.fromServiceType(value.selectedServiceType);
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        // Binding the DTO's own id both as the new value and as the row selector means update
        // never moves a scanner to a different id.
        if (value.id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAllAutomaticallyFound = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM scanners WHERE manual = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplace(final ScannerDto scanner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScannerDto.insert(scanner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ScannerDto scanner) {
    // 0 when no row has this id.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle gives the rows changed by this one statement, 0 or 1 since id is the primary key.
      _total +=__updateAdapterOfScannerDto.handle(scanner);
      // Marked successful before returning so the finally block commits; an exception skips this
      // line and the update is rolled back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ScannerDto scanner) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Also 0 or 1, the id being the primary key.
      _total +=__deletionAdapterOfScannerDto.handle(scanner);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ScannerDto find(final String id) {
    // An exact match on the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM scanners WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id matches no row and the result is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfManual = CursorUtil.getColumnIndexOrThrow(_cursor, "manual");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfMakeAndModel = CursorUtil.getColumnIndexOrThrow(_cursor, "make_and_model");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfCalnolinCertifiedScan = CursorUtil.getColumnIndexOrThrow(_cursor, "calnolin_certified_scan");
      final int _cursorIndexOfScannerInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "scanner_information");
      final int _cursorIndexOfSelectedServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_service_type");
      final ScannerDto _result;
      if(_cursor.moveToFirst()) {
        _result = new ScannerDto();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfManual);
        // Any nonzero stored value reads as true, so the 1 written by the adapters comes back as
        // true and 0 as false.
        _result.manual = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _result.manufacturer = null;
        } else {
          _result.manufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        if (_cursor.isNull(_cursorIndexOfMakeAndModel)) {
          _result.makeAndModel = null;
        } else {
          _result.makeAndModel = _cursor.getString(_cursorIndexOfMakeAndModel);
        }
        // A NULL column reaches the converter as null instead of being read as a string, so the
        // converter decides what a missing value becomes.
        _result.protocolVersion = VersionConverter.toProtocolVersion(_cursor.isNull(_cursorIndexOfProtocolVersion) ? null : _cursor.getString(_cursorIndexOfProtocolVersion));
        _result.calnolinCertifiedScan = VersionConverter.toProtocolVersion(_cursor.isNull(_cursorIndexOfCalnolinCertifiedScan) ? null : _cursor.getString(_cursorIndexOfCalnolinCertifiedScan));
        _result.scannerInformation = ScannerInformationConverter.toScannerInformation(_cursor.isNull(_cursorIndexOfScannerInformation) ? null : _cursor.getString(_cursorIndexOfScannerInformation));
        _result.selectedServiceType = ServiceTypeConverter.toServiceType(_cursor.isNull(_cursorIndexOfSelectedServiceType) ? null : _cursor.getString(_cursorIndexOfSelectedServiceType));
      } else {
        // An unknown id yields null, not an empty DTO.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScannerDto> retrieveAll() {
    final String _sql = "SELECT * FROM scanners";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfManual = CursorUtil.getColumnIndexOrThrow(_cursor, "manual");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfMakeAndModel = CursorUtil.getColumnIndexOrThrow(_cursor, "make_and_model");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfCalnolinCertifiedScan = CursorUtil.getColumnIndexOrThrow(_cursor, "calnolin_certified_scan");
      final int _cursorIndexOfScannerInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "scanner_information");
      final int _cursorIndexOfSelectedServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_service_type");
      // An empty table gives an empty list; rows come back in whatever order SQLite returns, as
      // the query has no ORDER BY.
      final List<ScannerDto> _result = new ArrayList<ScannerDto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScannerDto _item;
        _item = new ScannerDto();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfManual);
        _item.manual = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _item.manufacturer = null;
        } else {
          _item.manufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        if (_cursor.isNull(_cursorIndexOfMakeAndModel)) {
          _item.makeAndModel = null;
        } else {
          _item.makeAndModel = _cursor.getString(_cursorIndexOfMakeAndModel);
        }
        _item.protocolVersion = VersionConverter.toProtocolVersion(_cursor.isNull(_cursorIndexOfProtocolVersion) ? null : _cursor.getString(_cursorIndexOfProtocolVersion));
        _item.calnolinCertifiedScan = VersionConverter.toProtocolVersion(_cursor.isNull(_cursorIndexOfCalnolinCertifiedScan) ? null : _cursor.getString(_cursorIndexOfCalnolinCertifiedScan));
        _item.scannerInformation = ScannerInformationConverter.toScannerInformation(_cursor.isNull(_cursorIndexOfScannerInformation) ? null : _cursor.getString(_cursorIndexOfScannerInformation));
        _item.selectedServiceType = ServiceTypeConverter.toServiceType(_cursor.isNull(_cursorIndexOfSelectedServiceType) ? null : _cursor.getString(_cursorIndexOfSelectedServiceType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteAllAutomaticallyFound(final boolean manual) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken and bound before the transaction begins and handed back in the
    // finally block whatever happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAutomaticallyFound.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Example: manual false binds 0, so only rows stored with manual 0 are deleted.
    _tmp = manual ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      // Number of rows deleted, 0 when none matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAutomaticallyFound.release(_stmt);
    }
  }

  // Empty because the converters above are called as static methods, so the database builder needs
  // no converter instances for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
