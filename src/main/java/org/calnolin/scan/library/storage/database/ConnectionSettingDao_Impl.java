/*
 * Implements connection-setting storage on a RoomDatabase, converting each ConnectionSettingDto to
 * and from the five columns of connection_settings. Writes go through an insertion adapter and a
 * deletion adapter keyed on scanner id plus service type. The two bulk deletes reuse pooled shared
 * statements, which must be acquired and released around each call. Every write runs inside a
 * transaction that commits only when the statement finishes without throwing. The two finders
 * share the same row mapping and differ only in their WHERE clause.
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

import org.calnolin.scan.library.storage.database.converters.HttpUrlConverter;
import org.calnolin.scan.library.storage.database.converters.ServiceTypeConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConnectionSettingDao_Impl implements ConnectionSettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConnectionSettingDto> __insertionAdapterOfConnectionSettingDto;

  private final EntityDeletionOrUpdateAdapter<ConnectionSettingDto> __deletionAdapterOfConnectionSettingDto;

  // Pooled statement that deletes one scanner's rows; the _1 field below holds the unfiltered
  // delete of the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  public ConnectionSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes 1 to 5 follow the column order written in the INSERT text, so both must change
    // together.
    this.__insertionAdapterOfConnectionSettingDto = new EntityInsertionAdapter<ConnectionSettingDto>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites an existing row with the same scanner_id and service_type pair
        // instead of failing on the composite key.
        return "INSERT OR REPLACE INTO `connection_settings` (`scanner_id`,`service_type`,`url`,`scan_root`,`representation_path`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionSettingDto value) {
        if (value.scannerId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.scannerId);
        }

        final String _tmp;
        // Service type and url are stored as the converters' string output, and a null result is
        // written as NULL.
        _tmp = ServiceTypeConverter.fromServiceType(value.serviceType);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }

        final String _tmp_1;
        _tmp_1 = HttpUrlConverter.fromHttpUrl(value.url);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }

        if (value.scanRoot == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scanRoot);
        }

        if (value.representationPaths == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.representationPaths);
        }
      }
    };
    this.__deletionAdapterOfConnectionSettingDto = new EntityDeletionOrUpdateAdapter<ConnectionSettingDto>(__db) {
      @Override
      public String createQuery() {
        // Both key columns are needed because the primary key is composite; scannerId alone could
        // match several service types.
        return "DELETE FROM `connection_settings` WHERE `scanner_id` = ? AND `service_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionSettingDto value) {
        if (value.scannerId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.scannerId);
        }

        final String _tmp;
        _tmp = ServiceTypeConverter.fromServiceType(value.serviceType);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // A shared statement is handed out by acquire and reused between calls; each caller must
    // release it so the next call can take it again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM connection_settings WHERE scanner_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM connection_settings";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplace(final List<ConnectionSettingDto> connectionSetting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element leaves none of
      // them stored; an empty list commits nothing.
      __insertionAdapterOfConnectionSettingDto.insert(connectionSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ConnectionSettingDto connectionSetting) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed; with the composite key, that is 0 when no row
      // matched and 1 otherwise.
      _total += __deletionAdapterOfConnectionSettingDto.handle(connectionSetting);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final String scannerId) {
    __db.assertNotSuspendingTransaction();
    // Acquire and bind happen before the transaction opens; release sits in finally after
    // endTransaction, so the statement returns to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (scannerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, scannerId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted; for example, 3 if the scanner had settings for three
      // service types.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    __db.beginTransaction();
    try {
      // The row count is ignored because this overload returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public List<ConnectionSettingDto> find(final String scannerId) {
    final String _sql = "SELECT * FROM connection_settings WHERE scanner_id = ?";
    // Pooled query with one bind slot; a null scannerId binds NULL, and scanner_id = NULL is never
    // true, so the result is then an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (scannerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scannerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "scanner_id");
      final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfScanRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_root");
      final int _cursorIndexOfRepresentationPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "representation_path");
      // Sized from the cursor's row count; the list is empty rather than null when nothing
      // matches.
      final List<ConnectionSettingDto> _result = new ArrayList<ConnectionSettingDto>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and stops
      // after the last.
      while(_cursor.moveToNext()) {
        final ConnectionSettingDto _item;
        _item = new ConnectionSettingDto();
        if (_cursor.isNull(_cursorIndexOfScannerId)) {
          _item.scannerId = null;
        } else {
          _item.scannerId = _cursor.getString(_cursorIndexOfScannerId);
        }
        // The converters receive null for NULL columns, and their output is stored as is.
        _item.serviceType = ServiceTypeConverter.toServiceType(_cursor.isNull(_cursorIndexOfServiceType) ? null : _cursor.getString(_cursorIndexOfServiceType));
        _item.url = HttpUrlConverter.toHttpUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        if (_cursor.isNull(_cursorIndexOfScanRoot)) {
          _item.scanRoot = null;
        } else {
          _item.scanRoot = _cursor.getString(_cursorIndexOfScanRoot);
        }
        if (_cursor.isNull(_cursorIndexOfRepresentationPaths)) {
          _item.representationPaths = null;
        } else {
          _item.representationPaths = _cursor.getString(_cursorIndexOfRepresentationPaths);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exceptions, so the cursor closes and the pooled query is released
      // before the result leaves or the error propagates.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConnectionSettingDto> findByIp(final String scannerUrlQuery) {
    final String _sql = "SELECT * FROM connection_settings WHERE url LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, and LIKE with NULL never matches, so no rows come back.
    if (scannerUrlQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scannerUrlQuery);
    }
    __db.assertNotSuspendingTransaction();
    // SQLite's LIKE ignores case for ASCII letters, so upper and lower case in the stored url text
    // compare equal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "scanner_id");
      final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfScanRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_root");
      final int _cursorIndexOfRepresentationPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "representation_path");
      // The row mapping below is the same as in find, so a change to the columns has to be made in
      // both methods.
      final List<ConnectionSettingDto> _result = new ArrayList<ConnectionSettingDto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConnectionSettingDto _item;
        _item = new ConnectionSettingDto();
        if (_cursor.isNull(_cursorIndexOfScannerId)) {
          _item.scannerId = null;
        } else {
          _item.scannerId = _cursor.getString(_cursorIndexOfScannerId);
        }
        _item.serviceType = ServiceTypeConverter.toServiceType(_cursor.isNull(_cursorIndexOfServiceType) ? null : _cursor.getString(_cursorIndexOfServiceType));
        _item.url = HttpUrlConverter.toHttpUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        if (_cursor.isNull(_cursorIndexOfScanRoot)) {
          _item.scanRoot = null;
        } else {
          _item.scanRoot = _cursor.getString(_cursorIndexOfScanRoot);
        }
        if (_cursor.isNull(_cursorIndexOfRepresentationPaths)) {
          _item.representationPaths = null;
        } else {
          _item.representationPaths = _cursor.getString(_cursorIndexOfRepresentationPaths);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Lists no converter instances for Room to supply, since both converters are called
    // statically.
    return Collections.emptyList();
  }
}
