/*
 * Room migration from schema 3 to 4. It adds a nullable make_and_model text column to scanners,
 * and existing rows get NULL there.
 */
package org.calnolin.scan.library.storage.database.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration3To4  extends Migration {

    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE scanners ADD COLUMN make_and_model TEXT");
    }

}
