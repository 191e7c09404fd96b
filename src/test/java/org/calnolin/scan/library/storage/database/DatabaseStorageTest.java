/*
 * Exercises DatabaseStorage on scanners with their connection settings and scanner information, on
 * favourite scanners and favourite files, and on the upgrade of an older database. Each storage
 * call runs through inBackground on a separate thread, and its result is awaited before the next
 * call, so calls never overlap. Before and after each test the process-wide instance is closed and
 * cleared by reflection, so every test opens the database afresh through getInstance. Scanners
 * come from one builder helper with the same name, make and model and selected service type, so
 * only the id and the manual flag differ.
 */
package org.calnolin.scan.library.storage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolutions;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Storage as the app uses it: the shared DatabaseStorage, called off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseStorageTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Runs before the test body so getInstance opens a new instance; the migration test
        // depends on this, since its hand-made file must be opened only after it is written.
        forgetSharedStorage();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the instance this test opened so the next test does not reuse its connection.
        forgetSharedStorage();
    }

    @Test
    public void scannerWithTwoConnectionSettingsIsSavedFoundUpdatedListedAndDeleted() throws Exception {
        DatabaseStorage storage = DatabaseStorage.getInstance(mContext);
        Scanner scanner = scanner("scanner-1", true)
                .scannerInformation(platenInformation(new ScanResolution(300, 300)))
                .connectionSetting(ServiceType.ESCL, new ConnectionSetting(HttpUrl.parse("http://127.0.0.1:8080/"), Arrays.asList("http://127.0.0.1:8080/icon.png"), "/eSCL"))
                .connectionSetting(ServiceType.ESCLS, new ConnectionSetting(HttpUrl.parse("https://127.0.0.1:8443/"), Collections.emptyList(), "eSCL"))
                .build();
        // save reports success as true.
        assertTrue(inBackground(() -> storage.save(scanner)));

        Scanner found = inBackground(() -> storage.find("scanner-1"));
        assertEquals("Office scanner", found.getName());
        assertEquals("Stand-in MFP", found.getMakeAndModel());
        assertTrue(found.isManual());
        assertEquals(Version.fromString("2.63"), found.getProtocolVersion());
        assertEquals(ServiceType.ESCLS, found.getSelectedServiceType());
        assertEquals(EnumSet.of(ServiceType.ESCL, ServiceType.ESCLS), found.getServiceTypes());
        assertEquals(HttpUrl.parse("http://127.0.0.1:8080/"), found.getConnectionSetting(ServiceType.ESCL).getUrl());
        // The ESCL scan root was given as "/eSCL" and comes back without its leading slash.
        assertEquals("eSCL", found.getConnectionSetting(ServiceType.ESCL).getScanRoot());
        assertEquals(Arrays.asList("http://127.0.0.1:8080/icon.png"), found.getConnectionSetting(ServiceType.ESCL).getRepresentationPaths());
        // Scanner information survives as a whole: the default resolution of the RGB24 platen
        // entry reads back as 300 × 300.
        assertEquals(new ScanResolution(300, 300), found.getScannerInformation().getPlaten().getSupportedResolutions()
                .getResolutionByColorMode(CommonColorModes.RGB24).getDefaultResolution());
        // The lookup URL is the ESCLS setting's base URL joined with its scan root and a slash,
        // and it finds the same scanner.
        assertEquals("scanner-1", inBackground(() -> storage.find(HttpUrl.parse("https://127.0.0.1:8443/eSCL/"))).getId());

        found.setName("Renamed scanner");
        // Removing the ESCL setting and updating must delete its stored setting too, as the
        // listing below shows only ESCLS.
        found.removeConnectionSetting(ServiceType.ESCL);
        assertTrue(inBackground(() -> storage.update(found)));
        // This overload replaces only the scanner information: the name set by the previous update
        // is kept, while the default resolution becomes 600 × 600.
        assertTrue(inBackground(() -> storage.update("scanner-1", platenInformation(new ScanResolution(600, 600)))));
        List<Scanner> all = inBackground(storage::retrieveAll);
        assertEquals(1, all.size());
        assertEquals("Renamed scanner", all.get(0).getName());
        assertEquals(EnumSet.of(ServiceType.ESCLS), all.get(0).getServiceTypes());
        assertEquals(new ScanResolution(600, 600), all.get(0).getScannerInformation().getPlaten().getSupportedResolutions()
                .getResolutionByColorMode(CommonColorModes.RGB24).getDefaultResolution());

        // After deletion find gives null and update reports false, so update does not insert a
        // missing scanner.
        assertTrue(inBackground(() -> storage.delete("scanner-1")));
        assertNull(inBackground(() -> storage.find("scanner-1")));
        assertFalse(inBackground(() -> storage.update(found)));
    }

    @Test
    public void deleteAutomaticallyFoundKeepsManuallyAddedScanners() throws Exception {
        DatabaseStorage storage = DatabaseStorage.getInstance(mContext);
        // The scan root may be null.
        inBackground(() -> storage.save(scanner("manual", true).connectionSetting(ServiceType.ESCL, new ConnectionSetting(HttpUrl.parse("http://127.0.0.1:8080/"), Collections.emptyList(), null)).build()));
        inBackground(() -> storage.save(scanner("discovered", false).connectionSetting(ServiceType.ESCL, new ConnectionSetting(HttpUrl.parse("http://127.0.0.1:8081/"), Collections.emptyList(), null)).build()));

        // Returns how many scanners it removed: one of the two, the one saved with manual set to
        // false.
        assertEquals(1, (int) inBackground(storage::deleteAutomaticallyFound));

        List<Scanner> remaining = inBackground(storage::retrieveAll);
        assertEquals(1, remaining.size());
        assertEquals("manual", remaining.get(0).getId());
    }

    @Test
    public void favouriteScannersAreSavedFoundListedAndDeleted() throws Exception {
        DatabaseStorage storage = DatabaseStorage.getInstance(mContext);
        // The favourite's index comes from the builder's favoriteIndex.
        FavoriteScanner favorite = new FavoriteScanner(scanner("scanner-1", true).favoriteIndex(2).build());
        assertTrue(inBackground(() -> storage.saveFavorite(favorite)));

        // Looked up by id, with no name given.
        assertEquals(2, inBackground(() -> storage.findFavorite(null, "scanner-1")).getIndex());
        // Looked up by the name the builder gave, "Office scanner"; the returned id shows it is
        // the same favourite.
        assertEquals("scanner-1", inBackground(() -> storage.findFavorite("Office scanner", "")).getId());
        assertEquals(1, inBackground(storage::retrieveAllFavorite).size());

        // deleteFavorite returns nothing, so the lambda returns null to fit Callable.
        inBackground(() -> {
            storage.deleteFavorite(favorite);
            return null;
        });
        assertTrue(inBackground(storage::retrieveAllFavorite).isEmpty());
    }

    @Test
    public void favouriteFilesAreSavedFoundListedAndDeleted() throws Exception {
        DatabaseStorage storage = DatabaseStorage.getInstance(mContext);
        // Only path strings are stored; no file is created under /scans.
        assertTrue(inBackground(() -> storage.saveFavoriteFile(new FavoriteFile(new File("/scans/first.pdf")))));
        assertTrue(inBackground(() -> storage.saveFavoriteFile(new FavoriteFile(new File("/scans/second.pdf")))));
        // The test expects 1 even after two earlier saves, so the value is not the row's position
        // in the table.
        assertEquals(1, (int) inBackground(() -> storage.insertRowFavoriteFile("/scans/third.jpg", "third.jpg")));

        assertEquals(3, inBackground(storage::retrieveAllFavoriteFile).size());
        // A file saved through FavoriteFile gets the last part of its path as its name.
        assertEquals("second.pdf", inBackground(() -> storage.findFavoriteFileByPath("/scans/second.pdf")).getName());
        assertEquals("third.jpg", inBackground(() -> storage.findFavoriteFileByPath("/scans/third.jpg")).getName());

        inBackground(() -> {
            storage.deleteFavoriteFileByPath("/scans/first.pdf");
            return null;
        });
        // Deleting by path removes only that row; the other two remain.
        assertNull(inBackground(() -> storage.findFavoriteFileByPath("/scans/first.pdf")));
        assertEquals(2, inBackground(storage::retrieveAllFavoriteFile).size());
    }

    /**
     * A version 7 database (before favourite files) is migrated on open and must then pass
     * Room's schema check, keeping its rows.
     */
    @Test
    public void versionSevenDatabaseIsMigratedAndKeepsItsScanners() throws Exception {
        // The file name must be the one DatabaseStorage opens; otherwise a new database would be
        // created and nothing migrated.
        File file = mContext.getDatabasePath("scanners.db");
        // Creates the databases directory, which may not exist yet, before SQLite opens the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Recreates the version 7 tables by hand; there is no favourite-files table among them.
        old.execSQL("CREATE TABLE `scanners` (`id` TEXT NOT NULL, `manual` INTEGER NOT NULL, `name` TEXT, `manufacturer` TEXT, `protocol_version` TEXT, `calnolin_certified_scan` TEXT, `scanner_information` TEXT, `selected_service_type` TEXT, `make_and_model` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `connection_settings` (`scanner_id` TEXT NOT NULL, `service_type` TEXT NOT NULL, `url` TEXT, `scan_root` TEXT, `representation_path` TEXT, PRIMARY KEY(`scanner_id`, `service_type`))");
        old.execSQL("CREATE TABLE `favorites` (`name` TEXT NOT NULL, `id` TEXT, `type` TEXT, `index` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        old.execSQL("CREATE TABLE `authentication_credentials` (`scannerId` TEXT NOT NULL, `userAcceptedSecurityRisk` INTEGER, `user_name` TEXT, `password` TEXT, PRIMARY KEY(`scannerId`))");
        // One scanner row with the required columns and a name, to check that rows survive the
        // migration.
        old.execSQL("INSERT INTO scanners (id, manual, name) VALUES (?, ?, ?)", new Object[]{"old-scanner", 1, "Old scanner"});
        // The version number and the close make the next open see an older database that needs
        // migrating.
        old.setVersion(7);
        old.close();

        // Opening here runs the migration from version 7.
        DatabaseStorage storage = DatabaseStorage.getInstance(mContext);
        assertEquals("Old scanner", inBackground(() -> storage.find("old-scanner")).getName());
        // Inserting a favourite file can only work if the migration created its table.
        assertEquals(1, (int) inBackground(() -> storage.insertRowFavoriteFile("/scans/kept.pdf", "kept.pdf")));
        assertEquals("kept.pdf", inBackground(() -> storage.findFavoriteFileByPath("/scans/kept.pdf")).getName());
    }

    /**
     * Every test scanner shares name, manufacturer, make and model, version 2.63 and the selected
     * service type ESCLS; only the id and the manual flag vary.
     */
    private static Scanner.Builder scanner(String id, boolean manual) {
        return new Scanner.Builder(id, "Office scanner")
                .manufacturer("Stand-in")
                .makeAndModel("Stand-in MFP")
                .manual(manual)
                .version(Version.fromString("2.63"))
                .selectedServiceType(ServiceType.ESCLS);
    }

    /**
     * Builds platen information with one RGB24 entry that supports 300 and 600 dpi and has the
     * given default.
     */
    private static ScannerInformation platenInformation(ScanResolution defaultResolution) {
        SupportedResolution resolution = new SupportedResolution();
        resolution.setResolutions(Arrays.asList(new ScanResolution(300, 300), new ScanResolution(600, 600)));
        resolution.setDefaultResolution(defaultResolution);
        SupportedResolutions resolutions = new SupportedResolutions();
        resolutions.addSupportedResolution(CommonColorModes.RGB24, resolution);
        InputInformation platen = new InputInformation();
        platen.setSupportedResolutions(resolutions);
        ScannerInformation information = new ScannerInformation();
        information.setPlaten(platen);
        return information;
    }

    /**
     * Each call gets its own single-thread executor; get blocks until the call ends and rethrows
     * its exception wrapped in an ExecutionException, which fails the test.
     */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            // Shutdown in finally ends the worker thread even when the call throws.
            executor.shutdown();
        }
    }

    /**
     * DatabaseStorage keeps one instance for the whole process; each test starts with its own.
     */
    private static void forgetSharedStorage() throws Exception {
        // INSTANCE is a static field, hence the null receiver in get and set.
        Field instance = DatabaseStorage.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // An open instance is closed before the field is cleared, so its connection does not stay
        // open on the file the next test uses.
        if (instance.get(null) != null) {
            ((DatabaseStorage) instance.get(null)).close();
        }
        instance.set(null, null);
    }
}
