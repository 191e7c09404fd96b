/*
 * Implements the credentials data access on a RoomDatabase by turning each
 * AuthenticationCredentialsDto into SQL parameters and back. The constructor builds one insertion
 * adapter and one deletion adapter on the same database. insertOrReplace and delete wrap those
 * adapters in a transaction, while findById runs a pooled one-argument query and maps the first
 * cursor row. The Boolean risk flag travels as an integer, and both credential fields pass through
 * CredentialConverter in each direction.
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

import java.util.Collections;
import java.util.List;

import org.calnolin.scan.library.storage.database.converters.CredentialConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthenticationCredentialsDao_Impl implements AuthenticationCredentialsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuthenticationCredentialsDto> __insertionAdapterOfAuthenticationCredentialsDto;

  private final EntityDeletionOrUpdateAdapter<AuthenticationCredentialsDto> __deletionAdapterOfAuthenticationCredentialsDto;

  public AuthenticationCredentialsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four columns in the order they appear in the INSERT text, so changing the column
    // list means moving the bind indexes with it.
    this.__insertionAdapterOfAuthenticationCredentialsDto = new EntityInsertionAdapter<AuthenticationCredentialsDto>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert with an existing scannerId overwrite that row instead
        // of failing on the primary key.
        return "INSERT OR REPLACE INTO `authentication_credentials` (`scannerId`,`userAcceptedSecurityRisk`,`user_name`,`password`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationCredentialsDto value) {
        if (value.scannerId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.scannerId);
        }

        // The nullable Boolean is stored as an integer: true becomes 1, false becomes 0, and null
        // stays NULL, so findById can return null rather than false.
        final Integer _tmp;
        if (value.userAcceptedSecurityRisk == null) {
          _tmp = null;
        } else {
          _tmp = value.userAcceptedSecurityRisk ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }

        final String _tmp_1;
        // The converter's result decides the binding; when it returns null, the column is written
        // as NULL.
        _tmp_1 = CredentialConverter.fromCredential(value.userName);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }

        final String _tmp_2;
        _tmp_2 = CredentialConverter.fromCredential(value.password);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
      }
    };
    // Deletion matches on scannerId alone, the table's primary key, so only that field of the
    // passed object matters.
    this.__deletionAdapterOfAuthenticationCredentialsDto = new EntityDeletionOrUpdateAdapter<AuthenticationCredentialsDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `authentication_credentials` WHERE `scannerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationCredentialsDto value) {
        if (value.scannerId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.scannerId);
        }
      }
    };
  }

  @Override
  public void insertOrReplace(final AuthenticationCredentialsDto authenticationCredential) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuthenticationCredentialsDto.insert(authenticationCredential);
      // Reached only if insert did not throw; without it, endTransaction in the finally block
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AuthenticationCredentialsDto authenticationCredential) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of removed rows from handle is discarded, so a caller cannot tell whether a
      // matching row existed.
      __deletionAdapterOfAuthenticationCredentialsDto.handle(authenticationCredential);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AuthenticationCredentialsDto findById(final String scannerId) {
    final String _sql = "SELECT * FROM authentication_credentials WHERE scannerId = ? LIMIT 1";
    // The statement comes from a shared pool sized for one bind argument and must be released in
    // the finally block.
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
      // Each lookup throws if the column is missing from the result, which surfaces a schema
      // mismatch before any row is read.
      final int _cursorIndexOfScannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "scannerId");
      final int _cursorIndexOfUserAcceptedSecurityRisk = CursorUtil.getColumnIndexOrThrow(_cursor, "userAcceptedSecurityRisk");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final AuthenticationCredentialsDto _result;
      // LIMIT 1 leaves at most one row; with none, moveToFirst is false and the method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new AuthenticationCredentialsDto();
        if (_cursor.isNull(_cursorIndexOfScannerId)) {
          _result.scannerId = null;
        } else {
          _result.scannerId = _cursor.getString(_cursorIndexOfScannerId);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfUserAcceptedSecurityRisk)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfUserAcceptedSecurityRisk);
        }
        // Any nonzero stored value reads back as true; for example, 1 gives true and 0 gives
        // false.
        _result.userAcceptedSecurityRisk = _tmp == null ? null : _tmp != 0;
        _result.userName = org.calnolin.scan.library.storage.database.converters.CredentialConverter.toCredential(_cursor.isNull(_cursorIndexOfUserName) ? null : _cursor.getString(_cursorIndexOfUserName));
        _result.password = org.calnolin.scan.library.storage.database.converters.CredentialConverter.toCredential(_cursor.isNull(_cursorIndexOfPassword) ? null : _cursor.getString(_cursorIndexOfPassword));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the return and the exception paths, so the cursor closes and the pooled
      // statement goes back even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports no converters that need runtime instances; the converters here are called as static
    // methods.
    return Collections.emptyList();
  }
}
