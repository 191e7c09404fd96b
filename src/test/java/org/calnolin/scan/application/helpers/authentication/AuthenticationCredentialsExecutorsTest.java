/*
 * Checks that credentials saved through SaveAuthenticationCredentialsExecutors are read back by
 * FindAuthenticationCredentialsExecutors and are not kept as plain text in the database file. Both
 * executors work on the DatabaseStorage singleton. Its static INSTANCE is closed and cleared by
 * reflection before and after each test, so every test opens a fresh instance and none carries
 * over. Results arrive through callbacks into AtomicReferences, which waitFor polls.
 */
package org.calnolin.scan.application.helpers.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticationCredentialsExecutorsTest {

    @Before
    @After
    public void forgetSharedStorage() throws Exception {
        Field instance = DatabaseStorage.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Closed before clearing so the open database is released before the next getInstance
        // opens it again.
        if (instance.get(null) != null) {
            ((DatabaseStorage) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    private static void save(DatabaseStorage storage, Credentials credentials) throws InterruptedException {
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The callback fills the reference, which stays null until the save finishes.
        new SaveAuthenticationCredentialsExecutors(storage).setFinishedCallback(saved::set).execute(credentials);
        waitFor(saved);
        // A false result means the save reported failure.
        assertTrue(saved.get());
    }

    @Test
    public void savedCredentialsAreFoundAgainAndNotStoredInPlainText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseStorage storage = DatabaseStorage.getInstance(context);

        // A mistyped password is remembered first, then the one typed last replaces it.
        save(storage, new Credentials("credentials-scanner", false, "scan-admn", "s3cret-wrod"));
        // Same scanner ID, so this save replaces the first; the find must return its user name,
        // password and accepted-risk flag, not the mistyped ones.
        save(storage, new Credentials("credentials-scanner", true, "scan-admin", "s3cret-word"));

        AtomicReference<Credentials> found = new AtomicReference<>();
        new FindAuthenticationCredentialsExecutors(storage).setFinishedCallback(found::set).execute("credentials-scanner");
        waitFor(found);
        assertEquals("scan-admin", found.get().getUserName());
        assertEquals("s3cret-word", found.get().getPassword());
        assertTrue(found.get().getUserAcceptedSecurityRisk());

        // Reads the database file directly, bypassing DatabaseStorage, to see the stored columns
        // as written.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("scanners.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = database.rawQuery("SELECT user_name, password FROM authentication_credentials WHERE scannerId = ?", new String[]{"credentials-scanner"})) {
            assertTrue(row.moveToFirst());
            // Neither column may contain the typed value, so the stored form differs from the
            // plain text.
            assertFalse(row.getString(0).contains("scan-admin"));
            assertFalse(row.getString(1).contains("s3cret-word"));
        } finally {
            database.close();
        }
    }

    /**
     * The executors work on a background thread and answer on the main looper.
     */
    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, and each round idles the main looper so
        // the posted callback can run. On timeout the reference stays null and the caller's checks
        // fail.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
