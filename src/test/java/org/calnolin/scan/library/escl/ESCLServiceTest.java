package org.calnolin.scan.library.escl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EsclScanner;

@RunWith(RobolectricTestRunner.class)
public class ESCLServiceTest {

    private EsclScanner esclScanner;

    @Before
    public void setUp() throws Exception {
        esclScanner = new EsclScanner("scan", "secret");
        esclScanner.start(0);
        esclScanner.startHttps(0);
    }

    @After
    public void tearDown() {
        esclScanner.stop();
    }

    @Test
    public void capabilitiesAndStatusOverHttpsWithCredentials() throws InterruptedException {
        final ScanService service = service(ServiceType.ESCLS, new Credentials(esclScanner.getUuid(), false, "scan", "secret"));

        final ScannerInformation information = await(service::getScannerCapabilities);
        assertEquals(esclScanner.getUuid(), information.getScannerId());
        assertEquals("Stand-in eSCL Scanner", information.getMakeAndModel());
        assertEquals(new HashSet<>(Arrays.asList(DocumentFormat.JPEG, DocumentFormat.PNG, DocumentFormat.PDF)),
                new HashSet<>(information.getPlaten().getDocumentFormats()));
        assertNotNull(information.getAdf().getDuplex());
        assertEquals(100, information.getBrightnessSupport().getMax());

        esclScanner.loadAdf(1);
        final ScannerStatus status = await(service::getScannerStatus);
        assertEquals(ScannerState.IDLE, status.getScannerState());
        assertEquals(ScannerStatus.AdfState.LOADED, status.getAdfState());
    }

    @Test
    public void withoutCredentialsTheScannerWantsALogin() throws InterruptedException {
        final ScanService service = service(ServiceType.ESCL, null);

        assertEquals(ScannerState.AUTHENTICATION_REQUIRED, await(service::getScannerStatus).getScannerState());
        assertNull(await(service::getScannerCapabilities).getPlaten());
    }

    private ScanService service(ServiceType type, Credentials credentials) {
        final int port = type == ServiceType.ESCLS ? esclScanner.getHttpsPort() : esclScanner.getPort();
        final Scanner scanner = new Scanner.Builder(esclScanner.getUuid(), "Stand-in")
                .connectionSetting(type, new ConnectionSetting(
                        HttpUrl.parse((type.isSecure() ? "https" : "http") + "://127.0.0.1:" + port), Collections.emptyList(), "eSCL"))
                .build();
        return ScanServiceProvider.createService(scanner, type, credentials);
    }

    /** Runs the main looper until the callback has its value. */
    static <T> T await(Consumer<Action1<T>> request) throws InterruptedException {
        final AtomicReference<T> value = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(result -> {
            value.set(result);
            done.countDown();
        });
        final long end = System.currentTimeMillis() + 20000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer from the scanner");
            }
        }
        return value.get();
    }
}
