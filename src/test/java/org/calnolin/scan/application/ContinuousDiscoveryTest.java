/*
 * Checks that ContinuousDiscovery, built over the DatabaseStorage instance as the scanners screen
 * builds it, reports an advertised scanner to its listener with a status and saves it. setUp
 * clears static state with FreshApp.forget before building an activity, so each test gets its own
 * database and preferences. tearDown stops discovery, then the advertiser, then forgets again. The
 * test advertises, restarts discovery, polls until a status arrives, and then reads the saved row
 * on a separate thread.
 */
package org.calnolin.scan.application;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuousDiscoveryTest {

    private AdvertisedStandIn standIn;
    private ContinuousDiscovery discovery;

    @Before
    public void setUp() throws Exception {
        // Forgetting first makes DatabaseStorage.getInstance below create a new instance for this
        // test's application instead of reusing a static one left over from an earlier test.
        FreshApp.forget();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        standIn = new AdvertisedStandIn(activity);
        // As ScannersFragment creates it.
        discovery = new ContinuousDiscovery(activity, DatabaseStorage.getInstance(activity.getApplicationContext()));
    }

    @After
    public void tearDown() throws Exception {
        // Discovery stops before forget closes the database, so nothing from this test keeps
        // running against the closed instance.
        discovery.stopDiscovery();
        standIn.stop();
        FreshApp.forget();
    }

    @Test
    public void foundScannerIsSavedAndItsStatusFetched() throws Exception {
        // Both lists are written from the listener and read by the waitFor poll, so a thread-safe
        // list is used.
        final List<ScannerStatus> statuses = new CopyOnWriteArrayList<>();
        final List<Scanner> scanners = new CopyOnWriteArrayList<>();
        discovery.setListener(new ContinuousDiscovery.ContinuousDiscoveryListener() {
            @Override
            public void scannerFoundOrUpdated(Scanner scanner, ScannerStatus scannerStatus) {
                scanners.add(scanner);
                statuses.add(scannerStatus);
            }

            @Override
            public void scannerCanceledConnect() {
            }

            @Override
            public void scannerRemoved(Scanner scanner) {
            }

            @Override
            public void scannerCompletedReady(Scanner scanner) {
            }
        });
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);

        discovery.restartDiscovery();
        // The listener adds to scanners before statuses, so once statuses is non-empty,
        // scanners.get(0) exists too.
        waitFor(() -> !statuses.isEmpty());

        assertEquals(standIn.scanner.getUuid(), scanners.get(0).getId());
        assertEquals(ScannerState.IDLE, statuses.get(0).getScannerState());
        // getInstance(null) is given no context, so it depends on the instance created in setUp;
        // the lookup runs on its own thread, and get() blocks until it returns.
        final Scanner saved = Executors.newSingleThreadExecutor()
                .submit(() -> DatabaseStorage.getInstance(null).find(standIn.scanner.getUuid())).get();
        assertNotNull(saved);
        assertEquals("Stand-in", saved.getName());
    }
}
