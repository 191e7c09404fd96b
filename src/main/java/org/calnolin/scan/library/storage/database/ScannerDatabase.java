/*
 * Declares the Room database that holds the five scanner-related tables, the type converters that
 * store their non-primitive fields as text, and the DAO accessors Room implements. open builds an
 * instance on the scanners.db file and registers the step-by-step migrations from version 3 up.
 */
package org.calnolin.scan.library.storage.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import org.calnolin.scan.library.storage.database.converters.CredentialConverter;
import org.calnolin.scan.library.storage.database.converters.HttpUrlConverter;
import org.calnolin.scan.library.storage.database.converters.ScannerInformationConverter;
import org.calnolin.scan.library.storage.database.converters.ServiceTypeConverter;
import org.calnolin.scan.library.storage.database.converters.VersionConverter;
import org.calnolin.scan.library.storage.database.migrations.Migration3To4;
import org.calnolin.scan.library.storage.database.migrations.Migration4To5;
import org.calnolin.scan.library.storage.database.migrations.Migration5To6;
import org.calnolin.scan.library.storage.database.migrations.Migration6To7;
import org.calnolin.scan.library.storage.database.migrations.Migration7To8;

/**
 * The Room database behind DatabaseStorage. Older databases are brought to version 8 by the
 * migrations.
 */
@Database(version = 8, entities = {ScannerDto.class, ConnectionSettingDto.class, FavoriteDto.class, AuthenticationCredentialsDto.class, FavoriteFileDto.class})
@TypeConverters({HttpUrlConverter.class, ServiceTypeConverter.class, VersionConverter.class, ScannerInformationConverter.class, CredentialConverter.class})
public abstract class ScannerDatabase extends RoomDatabase {

    // File name in the app's database directory; a different name would open a separate, empty
    // database.
    private static final String DATABASE_NAME = "scanners.db";

    // Each call builds a separate instance, and the file is opened on first use; a file at a
    // version below 3 has no migration path here, so Room throws then because no destructive
    // fallback is set.
    public static ScannerDatabase open(Context context) {
        return Room.databaseBuilder(context, ScannerDatabase.class, DATABASE_NAME)
                .addMigrations(new Migration3To4(), new Migration4To5(), new Migration5To6(), new Migration6To7(), new Migration7To8())
                .build();
    }

    // Room supplies these accessors; each returns a DAO bound to this database.
    public abstract ScannerDao scannerDao();

    public abstract ConnectionSettingDao connectionSettingDao();

    public abstract FavoriteDao favoriteDao();

    public abstract AuthenticationCredentialsDao authenticationCredentialsDao();

    public abstract FavoriteFileDao favoriteFileDao();
}
