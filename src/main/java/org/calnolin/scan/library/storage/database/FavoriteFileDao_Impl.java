/*
 * Maps FavoriteFileDto objects to rows of the favorites_files table and back through Room's
 * statement adapters. Each write first asserts it is not inside a suspending transaction, then
 * runs in its own database transaction that commits only when the statement returns without
 * throwing. Reads bind their argument into a pooled RoomSQLiteQuery, copy each cursor row into a
 * new DTO by column name, and close the cursor and release the query in a finally block. The
 * insert adapter, the delete adapter and the insertRow statement are built once in the constructor
 * and reused by every later call.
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

/**
 * Room implementation of FavoriteFileDao. Column order and bind indexes must stay in step with
 * FavoriteFileDto.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteFileDao_Impl implements FavoriteFileDao {
  // Database that every adapter, statement and query below runs against.
  private final RoomDatabase __db;

  // Writes a whole DTO, replacing any row that already holds its id.
  private final EntityInsertionAdapter<FavoriteFileDto> __insertionAdapterOfFavoriteFileDto;

  // Deletes the row whose id equals the DTO's id; path and name are not read.
  private final EntityDeletionOrUpdateAdapter<FavoriteFileDto> __deletionAdapterOfFavoriteFileDto;

  // Reusable insert that takes only path and name and leaves the id to SQLite.
  private final SharedSQLiteStatement __preparedStmtOfInsertRow;

  public FavoriteFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteFileDto = new EntityInsertionAdapter<FavoriteFileDto>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is turned into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `favorites_files` (`id`,`path`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteFileDto value) {
        // Example: a DTO with id 0 binds 0, nullif turns it into NULL and the row gets a fresh id;
        // a DTO with id 5 replaces whatever row 5 holds.
        stmt.bindLong(1, value.id);
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__deletionAdapterOfFavoriteFileDto = new EntityDeletionOrUpdateAdapter<FavoriteFileDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorites_files` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteFileDto value) {
        stmt.bindLong(1, value.id);
      }
    };
    // No id is given and the table has no unique constraint besides id, so the REPLACE clause
    // never applies here and each call adds a new row, even for a path already stored.
    this.__preparedStmtOfInsertRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "INSERT OR REPLACE INTO favorites_files (path, name) VALUES (?, ?);";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplace(final FavoriteFileDto favoriteFileDto) {
    // Throws instead of running when called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteFileDto.insert(favoriteFileDto);
      // Skipped when insert throws, so endTransaction rolls the insert back instead of committing
      // it.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavoriteFileDto favoriteFileDto) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here; a DTO whose id is in no
      // row changes nothing.
      __deletionAdapterOfFavoriteFileDto.handle(favoriteFileDto);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavoriteFileDto find(final String name) {
    final String _sql = "SELECT * FROM favorites_files WHERE path LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument compares as NULL, which matches no row, so the method then returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so SELECT * works whatever the table's column order; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final FavoriteFileDto _result;
      if(_cursor.moveToFirst()) {
        _result = new FavoriteFileDto();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _result.path = null;
        } else {
          _result.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to Room's pool, even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteFileDto findByPath(final String path) {
    // SQLite's LIKE ignores ASCII letter case and treats % and _ in the argument as wildcards;
    // LIMIT 1 then returns whichever matching row SQLite reads first.
    final String _sql = "SELECT * FROM favorites_files WHERE path LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final FavoriteFileDto _result;
      // No match gives null rather than an empty DTO.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteFileDto();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _result.path = null;
        } else {
          _result.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavoriteFileDto> retrieveAll() {
    final String _sql = "SELECT * FROM favorites_files";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The row count only sizes the list; an empty table yields an empty list, never null.
      final List<FavoriteFileDto> _result = new ArrayList<FavoriteFileDto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteFileDto _item;
        _item = new FavoriteFileDto();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertRow(final String path, final String name) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement when no other call holds it; the release in the finally block
    // hands it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertRow.acquire();
    int _argIndex = 1;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    // Arguments are bound before the transaction starts; only the execute step runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInsertRow.release(_stmt);
    }
  }

  // Empty because this DAO converts no column types, so no converter instance has to be supplied
  // to the database builder.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
