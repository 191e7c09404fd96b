/*
 * Room migration step whose start and end versions are passed to the Migration constructor.
 */
package org.calnolin.scan.library.storage.database.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration of database from version 5 to version 6
 * Changes: Add table "favorites".
 */
public class Migration5To6 extends Migration {

    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // `index` is quoted because INDEX is an SQL keyword. name is the primary key, so each name
        // appears once. IF NOT EXISTS lets the step run without error when the table is already
        // present.
        database.execSQL(
                "CREATE TABLE " +
                        "IF NOT EXISTS `favorites`" +
                        " (`name` TEXT NOT NULL, " +
                        "`id` TEXT, " +
                        "`type` TEXT, " +
                        "`index` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`name`))");
    }

}
