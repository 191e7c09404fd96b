/*
 * Room migration from 4 to 5 that wraps each stored representation_path. For example, abc becomes
 * {["abc"]}, and a NULL path stays NULL because SQLite's || yields NULL.
 */
package org.calnolin.scan.library.storage.database.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration4To5 extends Migration {

    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("UPDATE connection_settings SET representation_path = '{[\"' || representation_path || '\"]}';");
    }

}
