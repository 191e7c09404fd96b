package org.calnolin.scan.library.escl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.JobState;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ScanResult;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EsclScanner;

@RunWith(RobolectricTestRunner.class)
public class ESCLServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by tests that need a login; tearDown stops the instance held at the end.
     */
    private EsclScanner esclScanner = new EsclScanner();
    /**
     * Set by service(); settings() and job() read it, so service() must run first.
     */
    private Scanner scanner;

    @After
    public void tearDown() {
        esclScanner.stop();
    }

    @Test
    public void capabilitiesAndStatusOverHttpsWithCredentials() throws Exception {
        esclScanner = new EsclScanner("scan", "secret");
        esclScanner.startHttps(0);
        // The second argument is false, yet the capabilities below come back with a platen, unlike
        // the anonymous case, so over HTTPS the login is sent without that flag.
        final ScanService service = service(ServiceType.ESCLS, new Credentials(esclScanner.getUuid(), false, "scan", "secret"));

        final ScannerInformation information = await(service::getScannerCapabilities);
        assertEquals(esclScanner.getUuid(), information.getScannerId());
        assertEquals("Stand-in eSCL Scanner", information.getMakeAndModel());
        assertEquals(new HashSet<>(Arrays.asList(DocumentFormat.JPEG, DocumentFormat.PNG, DocumentFormat.PDF)),
                new HashSet<>(information.getPlaten().getDocumentFormats()));
        assertNotNull(information.getAdf().getDuplex());
        assertEquals(100, information.getBrightnessSupport().getMax());

        // Read before the feeder is loaded, for comparison with the loaded state.
        final ScannerStatus emptyFeeder = await(service::getScannerStatus);
        esclScanner.loadAdf(1);
        final ScannerStatus status = await(service::getScannerStatus);
        assertEquals(ScannerState.IDLE, status.getScannerState());
        assertEquals(ScannerStatus.AdfState.LOADED, status.getAdfState());
        // The scanner list treats statuses that differ only in the feeder as one.
        assertEquals(emptyFeeder, status);
        assertEquals(emptyFeeder.hashCode(), status.hashCode());
    }

    @Test
    public void aScannerThatWantsALoginGetsOneForItsJobs() throws Exception {
        esclScanner = new EsclScanner("scan", "secret");
        esclScanner.start(0);
        final ScanService anonymous = service(ServiceType.ESCL, null);
        assertEquals(ScannerState.AUTHENTICATION_REQUIRED, await(anonymous::getScannerStatus).getScannerState());
        assertNull(await(anonymous::getScannerCapabilities).getPlaten());

        // Status now answers without a login, so the job itself runs into the login demand, which
        // job() reports as "login".
        esclScanner.statusWithoutLogin = true;
        final ScanSettings settings = settings(InputSource.Platen, CommonColorModes.RGB24, DocumentFormat.JPEG);
        assertEquals("login", await(done -> job(anonymous, settings, done)));

        // Over plain HTTP the credentials go only once the user has accepted the risk.
        final ScanService withLogin = service(ServiceType.ESCL, new Credentials(esclScanner.getUuid(), true, "scan", "secret"));
        // With accepted credentials the same job finishes with a single page.
        assertEquals(1, ((ScanResult) await(done -> job(withLogin, settings, done))).getPaths().size());
    }

    @Test
    public void platenJobWritesOnePageOfTheSizeAndColourAsked() throws Exception {
        esclScanner.start(0);
        final ScanService service = service(ServiceType.ESCL, null);
        // Holds the thread of each update callback; exactly one entry, the main looper's thread,
        // is expected.
        final List<Thread> updateThreads = new ArrayList<>();

        // ScanJobHandler is built directly here so the update callback can be recorded; done
        // receives the result on success or the failure otherwise.
        final ScanResult result = (ScanResult) await(done -> new ScanJobHandler(service, settings(InputSource.Platen, CommonColorModes.Grayscale8, DocumentFormat.JPEG),
                scanner.getScannerInformation(), folder.getRoot())
                .scanJobUpdated((file, format, count) -> updateThreads.add(Thread.currentThread()))
                .scanFinished(done::call)
                .scanFailed(done::call)
                .startScan());

        assertEquals(DocumentFormat.JPEG, result.getType());
        // The result lists exactly the files the job left in the temporary folder, in the order
        // listFiles gives them.
        assertEquals(Arrays.asList(folder.getRoot().listFiles()), result.getPaths());
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), updateThreads);
        // A4 is 2480 x 3507 in 1/300 inch, 620 x 877 pixels at 75 dpi.
        assertEquals(Integer.valueOf(2480), esclScanner.getLastSettings().width);
        assertEquals(Integer.valueOf(3507), esclScanner.getLastSettings().height);
        final BufferedImage page = ImageIO.read(result.getPaths().get(0));
        assertEquals(620, page.getWidth());
        // 3507 x 75 / 300 is 876.75, and the page comes out 877 pixels tall.
        assertEquals(877, page.getHeight());
        // One band means a single grey channel, matching Grayscale8.
        assertEquals(1, page.getRaster().getNumBands());
        assertEquals(ScannerState.IDLE, await(service::getScannerStatus).getScannerState());
    }

    @Test
    public void twoSidedFeederJobInJpegBecomesOnePdfPerPageAndEmptiesTheFeeder() throws Exception {
        // Two sheets scanned on both sides give four pages.
        esclScanner.loadAdf(2);
        esclScanner.start(0);
        final ScanService service = service(ServiceType.ESCL, null);
        final ScanSettings settings = settings(InputSource.Adf, CommonColorModes.RGB24, DocumentFormat.JPEG);
        settings.setDuplex(true);
        settings.setCombineToSingleDocument(false);

        final ScanResult result = (ScanResult) await(done -> job(service, settings, done));

        // With combining off and JPEG asked, each page comes back as its own PDF, hence four files
        // and the PDF type.
        assertEquals(DocumentFormat.PDF, result.getType());
        assertEquals(4, result.getPaths().size());
        assertEquals(4, folder.getRoot().listFiles().length);
        for (File file : result.getPaths()) {
            assertTrue(file.getName().endsWith(".pdf"));
            try (PDDocument document = PDDocument.load(file)) {
                assertEquals(1, document.getNumberOfPages());
                // 620 x 877 pixels at 75 dpi, in points.
                assertEquals(595.2, document.getPage(0).getMediaBox().getWidth(), 0.1);
                // 877 / 75 x 72 is 841.92 points, and 620 / 75 x 72 is 595.2.
                assertEquals(841.9, document.getPage(0).getMediaBox().getHeight(), 0.1);
            }
        }

        // The first job took both sheets, so a second job fails and done receives the Throwable.
        final Object second = await(done -> job(service, settings, done));
        assertTrue(((Throwable) second).getMessage().contains("ADF state: EMPTY"));
    }

    @Test
    public void cancelBeforeTheJobExistsDeletesItOnceCreated() throws Exception {
        esclScanner.start(0);
        final ScanService service = service(ServiceType.ESCL, null);
        final List<Object> outcomes = new ArrayList<>();

        new ScanJobHandler(service, settings(InputSource.Platen, CommonColorModes.RGB24, DocumentFormat.PNG),
                scanner.getScannerInformation(), folder.getRoot())
                .scanFinished(outcomes::add)
                .scanFailed(outcomes::add)
                .startScan()
                .cancelScanJob();

        final long end = System.currentTimeMillis() + 10000;
        ScannerStatus status;
        // Polls status until the first listed job shows CANCELED, failing after 10 s.
        do {
            assertTrue("job not cancelled", System.currentTimeMillis() < end);
            status = await(service::getScannerStatus);
        } while (status.getJobs().isEmpty() || status.getJobs().get(0).getJobState() != JobState.CANCELED);
        assertEquals(ScannerState.IDLE, status.getScannerState());
        // No file is written and neither callback fires for a cancelled job.
        assertEquals(0, folder.getRoot().listFiles().length);
        assertEquals(Collections.emptyList(), outcomes);
    }

    private ScanSettings settings(InputSource source, CommonColorModes colorMode, DocumentFormat format) {
        // Takes the protocol version from the stored capabilities, so service() has to have run.
        final ScanSettings settings = new ScanSettings(scanner.getProtocolVersion());
        settings.setInputSource(source);
        // The mode's enum name is used as its name; every job scans at 75 dpi on A4.
        settings.setScanColorMode(new ScanColorMode(colorMode.name(), colorMode));
        settings.setFileFormat(format);
        settings.setResolution(new ScanResolution(75, 75));
        settings.setPageSize(PageSize.getPageSizeA4());
        return settings;
    }

    /** Runs a job as the app does; the outcome is the ScanResult, the failure, or "login". */
    private void job(ScanService service, ScanSettings settings, Action1<Object> done) {
        // All three outcomes go to the same done, so callers cast or compare whatever arrives.
        new ScanJobHandler(service, settings, scanner.getScannerInformation(), folder.getRoot())
                .scanFinished(done::call)
                .scanFailed(done::call)
                .scanRequiresAuthentication(message -> done.call("login"))
                .startScan();
    }

    /** A service for the stand-in; its capabilities are taken in first, as AddScanner does. */
    private ScanService service(ServiceType type, Credentials credentials) throws InterruptedException {
        final int port = type.isSecure() ? esclScanner.getHttpsPort() : esclScanner.getPort();
        scanner = new Scanner.Builder(esclScanner.getUuid(), "Stand-in")
                .connectionSetting(type, new ConnectionSetting(
                        HttpUrl.parse((type.isSecure() ? "https" : "http") + "://127.0.0.1:" + port), Collections.emptyList(), "eSCL"))
                .build();
        final ScanService service = ScanServiceProvider.createService(scanner, type, credentials);
        // Fetches capabilities before returning, so settings() can read the protocol version and
        // jobs can read the capability data.
        final ScannerInformation information = await(service::getScannerCapabilities);
        scanner.setScannerInformation(information);
        scanner.setProtocolVersion(information.getVersion());
        return service;
    }

    /** Runs the main looper until the callback has its value. */
    public static <T> T await(Consumer<Action1<T>> request) throws InterruptedException {
        // The callback may fire on another thread, hence the atomic holder and the latch.
        final AtomicReference<T> value = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(result -> {
            value.set(result);
            done.countDown();
        });
        final long end = System.currentTimeMillis() + 20000;
        // Waits 10 ms at a time and idles the main looper between waits so answers posted to it
        // are delivered; after 20 s the test fails.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer from the scanner");
            }
        }
        // May be null if the callback was given null.
        return value.get();
    }
}
