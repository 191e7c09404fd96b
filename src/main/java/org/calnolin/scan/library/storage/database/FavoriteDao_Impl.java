/*
 * Implements FavoriteDao against a RoomDatabase. Writes go through two adapters built once in the
 * constructor, each inside a transaction that is marked successful only after the adapter call
 * returns. Reads bind their argument, run the query through DBUtil and copy each cursor row into a
 * FavoriteDto, closing the cursor and releasing the pooled statement in finally. Nullable string
 * columns map SQL NULL to Java null in both directions, while index is bound and read as an
 * integer.
 */
package org.calnolin.scan.library.storage.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDao_Impl implements FavoriteDao {
  // Shared by all methods for transactions and queries.
  private final RoomDatabase __db;

  // Column order name, id, type, index matches bind positions 1 to 4. REPLACE means a row with the
  // same primary key (name) is removed and the new one inserted.
  private final EntityInsertionAdapter<FavoriteDto> __insertionAdapterOfFavoriteDto;

  private final EntityDeletionOrUpdateAdapter<FavoriteDto> __deletionAdapterOfFavoriteDto;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteDto = new EntityInsertionAdapter<FavoriteDto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `favorites` (`name`,`id`,`type`,`index`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDto value) {
        // Null fields must be bound with bindNull, because bindString does not take null.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        stmt.bindLong(4, value.index);
      }
    };
    // Matches on name only, the FavoriteDto primary key, so the row with that name is removed
    // whatever its id, type or index.
    this.__deletionAdapterOfFavoriteDto = new EntityDeletionOrUpdateAdapter<FavoriteDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorites` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDto value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
  }

  @Override
  public void insertOrReplace(final FavoriteDto favorite) {
    // When called inside DatabaseStorage.runInTransaction, this transaction nests in the outer
    // one, and the outer transaction decides the final commit.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteDto.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavoriteDto favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count that handle returns is dropped, so callers cannot tell whether a
      // row matched.
      __deletionAdapterOfFavoriteDto.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavoriteDto find(final String name) {
    final String _sql = "SELECT * FROM favorites WHERE name = ? LIMIT 1";
    // The statement comes from a pool sized for one argument and is returned by release() in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and in SQL "name = NULL" never matches, so a null name always yields
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once before reading; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final FavoriteDto _result;
      // The query has LIMIT 1, so at most the first row is read; an empty cursor gives null.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteDto();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getString(_cursorIndexOfType);
        }
        _result.index = _cursor.getInt(_cursorIndexOfIndex);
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
  public FavoriteDto findById(final String id) {
    // Same row mapping as find, but filtered on id, which is not the primary key. If several rows
    // share an id, the query does not fix which one LIMIT 1 returns.
    final String _sql = "SELECT * FROM favorites WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final FavoriteDto _result;
      if(_cursor.moveToFirst()) {
        _result = new FavoriteDto();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getString(_cursorIndexOfType);
        }
        _result.index = _cursor.getInt(_cursorIndexOfIndex);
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
  public List<FavoriteDto> retrieveAll() {
    final String _sql = "SELECT * FROM favorites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // The list is presized from the row count, and moveToNext starts before the first row, so
      // every row is visited once.
      final List<FavoriteDto> _result = new ArrayList<FavoriteDto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteDto _item;
        _item = new FavoriteDto();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no type converters, since every column is a plain string or int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
