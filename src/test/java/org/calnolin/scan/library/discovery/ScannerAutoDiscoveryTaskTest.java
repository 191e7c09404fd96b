package org.calnolin.scan.library.discovery;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerAutoDiscoveryTaskTest {

    /**
     * Copy-on-write lists, because discovery callbacks can add entries while the test thread reads
     * them in waitFor conditions.
     */
    private final List<Scanner> found = new CopyOnWriteArrayList<>();
    private final List<Scanner> updated = new CopyOnWriteArrayList<>();
    private final List<Scanner> removed = new CopyOnWriteArrayList<>();
    private final List<String> probed = new CopyOnWriteArrayList<>();
    private AdvertisedStandIn standIn;
    private ScannerAutoDiscoveryTask task;

    @Before
    public void setUp() throws Exception {
        standIn = new AdvertisedStandIn(RuntimeEnvironment.getApplication());
        task = new ScannerAutoDiscoveryTask(new ServiceType[]{ServiceType.ESCL, ServiceType.ESCLS},
                RuntimeEnvironment.getApplication(), new ScannerAutoDiscoveryTask.ScannerDiscoveryListener() {
                    @Override
                    public void scanningFinished(long timeElapsed, int numDevicesFound) {
                    }

                    @Override
                    public void findAuthenticationCredentials(String scannerGuid, Action1<Credentials> confirmation) {
                        // Records every GUID, unfiltered, so a test can show that a service never
                        // reached probing; answering null lets probing go on without credentials.
                        probed.add(scannerGuid);
                        confirmation.call(null);
                    }

                    @Override
                    public void scannerFound(Scanner scanner) {
                        keepOwn(found, scanner);
                    }

                    @Override
                    public void scannerUpdated(Scanner scanner) {
                        keepOwn(updated, scanner);
                    }

                    @Override
                    public void scannerRemoved(Scanner scanner) {
                        keepOwn(removed, scanner);
                    }
                });
    }

    /** Keeps what this test's stand-in announced: other scanners may announce themselves on the same network. */
    private void keepOwn(List<Scanner> list, Scanner scanner) {
        if (standIn.scanner.getUuid().equals(scanner.getId())) {
            list.add(scanner);
        }
    }

    @After
    public void tearDown() throws Exception {
        task.stopDiscovery();
        standIn.stop();
    }

    @Test
    public void findsTheAdvertisedScannerAndProbesItsCapabilities() throws Exception {
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);

        // false runs discovery over both service types, unlike the secure-only run below.
        task.discoverScanners(false);
        // The _uscan and _uscans services of one scanner merge into one, which then prefers eSCLS.
        waitFor(() -> !found.isEmpty() && found.get(0).getServiceTypes().size() == 2);

        final Scanner scanner = found.get(0);
        assertEquals(standIn.scanner.getUuid(), scanner.getId());
        assertEquals("Stand-in", scanner.getName());
        assertEquals(ServiceType.ESCLS, scanner.getSelectedServiceType());
        assertEquals(standIn.scanner.getMakeAndModel(), scanner.getMakeAndModel());
    }

    @Test
    public void withdrawnAdvertisementReportsTheScannerRemoved() throws Exception {
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);
        task.discoverScanners(false);
        waitFor(() -> !found.isEmpty());

        // Sends the mDNS goodbyes while discovery keeps running, so the removal has to come from
        // the withdrawn records.
        standIn.withdraw();
        waitFor(() -> !removed.isEmpty());

        assertEquals(standIn.scanner.getUuid(), removed.get(0).getId());
    }

    @Test
    public void secureOnlyRunKeepsOnlyEsclsAndIgnoresServicesWithoutRs() throws Exception {
        // This service lacks the rs TXT key and has its own UUID, so keepOwn hides it and only
        // probed can show what discovery did with it.
        standIn.advertise("No Root", "no-root", false);
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);

        task.discoverScanners(true);
        // Both discovery instances report the eSCLS service: found, then updated.
        waitFor(() -> !updated.isEmpty());

        assertEquals(1, found.size());
        assertEquals(Collections.singleton(ServiceType.ESCLS), found.get(0).getServiceTypes());
        assertTrue(probed.contains(standIn.scanner.getUuid()));
        // No probe for "no-root" shows that the service without rs was dropped before credentials
        // were sought.
        assertFalse(probed.contains("no-root"));
    }
}
