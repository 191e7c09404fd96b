/*
 * Room migration step from 6 to 7.
 */
package org.calnolin.scan.library.storage.database.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration of database from version 6 to version 7
 * Changes: Add table authentication_credentials
 */
public class Migration6To7 extends Migration {

    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // scannerId is the primary key, so each scanner has at most one row. The acceptance flag
        // is a nullable INTEGER because SQLite has no boolean type. IF NOT EXISTS keeps an
        // existing table from making the step fail.
        database.execSQL(
                "CREATE TABLE " +
                        "IF NOT EXISTS `authentication_credentials`" +
                        " (`scannerId` TEXT NOT NULL, " +
                        "`userAcceptedSecurityRisk` INTEGER, " +
                        "`user_name` TEXT, " +
                        "`password` TEXT, " +
                        "PRIMARY KEY(`scannerId`))");
    }

}
