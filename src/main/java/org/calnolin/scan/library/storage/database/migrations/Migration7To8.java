/*
 * Room migration step from 7 to 8.
 */
package org.calnolin.scan.library.storage.database.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration of database from version 7 to version 8
 * Changes: Add table favorites_files
 */
public class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // id is an INTEGER primary key, so each id appears once. path and name are nullable text.
        // IF NOT EXISTS keeps the step from failing when the table already exists.
        database.execSQL(
                "CREATE TABLE " +
                        "IF NOT EXISTS `favorites_files`" +
                        " (`id` INTEGER NOT NULL, " +
                        "`path` TEXT, " +
                        "`name` TEXT, " +
                        "PRIMARY KEY(`id`))");
    }
}
