/*
 * Builds the SQLite open helper that creates, migrates and checks the schema, and hands out one
 * DAO of each type for this database. On first open Room runs createAllTables for a new file or
 * the registered migrations for an older one, then onOpen records the open connection and starts
 * change tracking. The invalidation tracker watches all five tables so observers hear of writes to
 * any of them. clearAllTables empties every table in one transaction and then compacts the file,
 * while the DAO accessors create their instance lazily under this object's lock.
 */
package org.calnolin.scan.library.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ScannerDatabase. createAllTables builds the version 8 schema; a database
 * brought up by the migrations must then pass onValidateSchema, which compares every table with
 * the entities. The identity hash is Room's hash of these five entities.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScannerDatabase_Impl extends ScannerDatabase {
  // Volatile so a thread taking the unlocked fast path in scannerDao sees a fully built DAO; the
  // same holds for the fields below.
  private volatile ScannerDao _scannerDao;

  private volatile ConnectionSettingDao _connectionSettingDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile AuthenticationCredentialsDao _authenticationCredentialsDao;

  private volatile FavoriteFileDao _favoriteFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // This version must equal the one on @Database; Room compares the file's version with it to
    // choose between creating, migrating and plainly opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scanners` (`id` TEXT NOT NULL, `manual` INTEGER NOT NULL, `name` TEXT, `manufacturer` TEXT, `make_and_model` TEXT, `protocol_version` TEXT, `calnolin_certified_scan` TEXT, `scanner_information` TEXT, `selected_service_type` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `connection_settings` (`scanner_id` TEXT NOT NULL, `service_type` TEXT NOT NULL, `url` TEXT, `scan_root` TEXT, `representation_path` TEXT, PRIMARY KEY(`scanner_id`, `service_type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`name` TEXT NOT NULL, `id` TEXT, `type` TEXT, `index` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `authentication_credentials` (`scannerId` TEXT NOT NULL, `userAcceptedSecurityRisk` INTEGER, `user_name` TEXT, `password` TEXT, PRIMARY KEY(`scannerId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites_files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT)");
        // Room keeps the schema's identity hash in this table; on later opens it is compared with
        // the hash passed to RoomOpenHelper below, and a mismatch throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c21129ebb249e13741afde8bbfc890e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room recreates the file instead of migrating it; registered callbacks are told
        // after the tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `scanners`");
        _db.execSQL("DROP TABLE IF EXISTS `connection_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        _db.execSQL("DROP TABLE IF EXISTS `authentication_credentials`");
        _db.execSQL("DROP TABLE IF EXISTS `favorites_files`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before any query runs, then the invalidation tracker is set up on the same
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text-search sync triggers before migrations run; with no FTS tables
        // declared there are none to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsScanners = new HashMap<String, TableInfo.Column>(9);
        // Arguments are name, type, NOT NULL flag, position in the primary key (0 for none),
        // default value and origin; id is the only key column, so its position is 1.
        _columnsScanners.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("manual", new TableInfo.Column("manual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("make_and_model", new TableInfo.Column("make_and_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("protocol_version", new TableInfo.Column("protocol_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("calnolin_certified_scan", new TableInfo.Column("calnolin_certified_scan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("scanner_information", new TableInfo.Column("scanner_information", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanners.put("selected_service_type", new TableInfo.Column("selected_service_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScanners = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScanners = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScanners = new TableInfo("scanners", _columnsScanners, _foreignKeysScanners, _indicesScanners);
        // Reads the table as it exists in the file; equals then compares columns, foreign keys and
        // indices.
        final TableInfo _existingScanners = TableInfo.read(_db, "scanners");
        // Example: a migration that left manual nullable reads back with notNull false, the tables
        // differ, and the open fails with this expected-versus-found text.
        if (! _infoScanners.equals(_existingScanners)) {
          return new RoomOpenHelper.ValidationResult(false, "scanners(org.calnolin.scan.library.storage.database.ScannerDto).\n"
                  + " Expected:\n" + _infoScanners + "\n"
                  + " Found:\n" + _existingScanners);
        }
        final HashMap<String, TableInfo.Column> _columnsConnectionSettings = new HashMap<String, TableInfo.Column>(5);
        _columnsConnectionSettings.put("scanner_id", new TableInfo.Column("scanner_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 makes service_type the second part of the composite key after scanner_id, as
        // in PRIMARY KEY(scanner_id, service_type).
        _columnsConnectionSettings.put("service_type", new TableInfo.Column("service_type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionSettings.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionSettings.put("scan_root", new TableInfo.Column("scan_root", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionSettings.put("representation_path", new TableInfo.Column("representation_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConnectionSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConnectionSettings = new TableInfo("connection_settings", _columnsConnectionSettings, _foreignKeysConnectionSettings, _indicesConnectionSettings);
        final TableInfo _existingConnectionSettings = TableInfo.read(_db, "connection_settings");
        if (! _infoConnectionSettings.equals(_existingConnectionSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "connection_settings(org.calnolin.scan.library.storage.database.ConnectionSettingDto).\n"
                  + " Expected:\n" + _infoConnectionSettings + "\n"
                  + " Found:\n" + _existingConnectionSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(4);
        // name is the key here, so the table holds one favorite per name.
        _columnsFavorites.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        if (! _infoFavorites.equals(_existingFavorites)) {
          return new RoomOpenHelper.ValidationResult(false, "favorites(org.calnolin.scan.library.storage.database.FavoriteDto).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        final HashMap<String, TableInfo.Column> _columnsAuthenticationCredentials = new HashMap<String, TableInfo.Column>(4);
        _columnsAuthenticationCredentials.put("scannerId", new TableInfo.Column("scannerId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthenticationCredentials.put("userAcceptedSecurityRisk", new TableInfo.Column("userAcceptedSecurityRisk", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthenticationCredentials.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthenticationCredentials.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthenticationCredentials = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthenticationCredentials = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthenticationCredentials = new TableInfo("authentication_credentials", _columnsAuthenticationCredentials, _foreignKeysAuthenticationCredentials, _indicesAuthenticationCredentials);
        final TableInfo _existingAuthenticationCredentials = TableInfo.read(_db, "authentication_credentials");
        if (! _infoAuthenticationCredentials.equals(_existingAuthenticationCredentials)) {
          return new RoomOpenHelper.ValidationResult(false, "authentication_credentials(org.calnolin.scan.library.storage.database.AuthenticationCredentialsDto).\n"
                  + " Expected:\n" + _infoAuthenticationCredentials + "\n"
                  + " Found:\n" + _existingAuthenticationCredentials);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoritesFiles = new HashMap<String, TableInfo.Column>(3);
        // Integer key at position 1, filled in by SQLite when an insert binds NULL.
        _columnsFavoritesFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritesFiles.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritesFiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritesFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritesFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritesFiles = new TableInfo("favorites_files", _columnsFavoritesFiles, _foreignKeysFavoritesFiles, _indicesFavoritesFiles);
        final TableInfo _existingFavoritesFiles = TableInfo.read(_db, "favorites_files");
        if (! _infoFavoritesFiles.equals(_existingFavoritesFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "favorites_files(org.calnolin.scan.library.storage.database.FavoriteFileDto).\n"
                  + " Expected:\n" + _infoFavoritesFiles + "\n"
                  + " Found:\n" + _existingFavoritesFiles);
        }
        // Reached only when all five tables match; a false result above stops the open with its
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c21129ebb249e13741afde8bbfc890e", "65b16e7d95a8a4ba8dd033e1fe1d326a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; a write to any listed table notifies observers of that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scanners","connection_settings","favorites","authentication_credentials","favorites_files");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, as the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five tables are emptied together; if any DELETE throws, nothing is removed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `scanners`");
      _db.execSQL("DELETE FROM `connection_settings`");
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `authentication_credentials`");
      _db.execSQL("DELETE FROM `favorites_files`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it succeeded or not: the checkpoint writes the
      // WAL into the main file, then VACUUM shrinks it, skipped while an outer transaction is open
      // because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converter classes it needs supplied through the builder, which Room
    // checks; ScannerDao_Impl and FavoriteFileDao_Impl contribute empty lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScannerDao.class, ScannerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ConnectionSettingDao.class, ConnectionSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AuthenticationCredentialsDao.class, AuthenticationCredentialsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteFileDao.class, FavoriteFileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ScannerDao scannerDao() {
    // Fast path without locking once built; the check is repeated inside the lock so two threads
    // racing here still create only one ScannerDao_Impl.
    if (_scannerDao != null) {
      return _scannerDao;
    } else {
      synchronized(this) {
        if(_scannerDao == null) {
          _scannerDao = new ScannerDao_Impl(this);
        }
        return _scannerDao;
      }
    }
  }

  @Override
  public ConnectionSettingDao connectionSettingDao() {
    // Same double check as scannerDao, giving one ConnectionSettingDao_Impl per database.
    if (_connectionSettingDao != null) {
      return _connectionSettingDao;
    } else {
      synchronized(this) {
        if(_connectionSettingDao == null) {
          _connectionSettingDao = new ConnectionSettingDao_Impl(this);
        }
        return _connectionSettingDao;
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Same double check, one FavoriteDao_Impl per database.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  @Override
  public AuthenticationCredentialsDao authenticationCredentialsDao() {
    // Same double check, one AuthenticationCredentialsDao_Impl per database.
    if (_authenticationCredentialsDao != null) {
      return _authenticationCredentialsDao;
    } else {
      synchronized(this) {
        if(_authenticationCredentialsDao == null) {
          _authenticationCredentialsDao = new AuthenticationCredentialsDao_Impl(this);
        }
        return _authenticationCredentialsDao;
      }
    }
  }

  @Override
  public FavoriteFileDao favoriteFileDao() {
    // Building FavoriteFileDao_Impl only once keeps its insert, delete and insertRow statements
    // shared by every caller of this database.
    if (_favoriteFileDao != null) {
      return _favoriteFileDao;
    } else {
      synchronized(this) {
        if(_favoriteFileDao == null) {
          _favoriteFileDao = new FavoriteFileDao_Impl(this);
        }
        return _favoriteFileDao;
      }
    }
  }
}
