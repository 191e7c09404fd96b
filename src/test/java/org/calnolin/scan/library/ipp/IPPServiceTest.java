package org.calnolin.scan.library.ipp;

import static org.calnolin.scan.library.escl.ESCLServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IppScanner;

@RunWith(RobolectricTestRunner.class)
public class IPPServiceTest {

    /**
     * Holds the scanned pages; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IppScanner ippScanner;
    private ScanService service;

    @Before
    public void setUp() throws IOException {
        // The path given here is the same scan root handed to the ConnectionSetting below, and the
        // URL uses whatever port getPort reports.
        ippScanner = IppScanner.start(0, "/ipp/scan");
        final Scanner scanner = new Scanner.Builder("ipp-stand-in", "Stand-in")
                .connectionSetting(ServiceType.IPP, new ConnectionSetting(
                        HttpUrl.parse("http://127.0.0.1:" + ippScanner.getPort()), Collections.emptyList(), "/ipp/scan"))
                .build();
        // No credentials are passed; createJob below treats an authentication request as a failed
        // job.
        service = ScanServiceProvider.createService(scanner, ServiceType.IPP, (Credentials) null);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server does not outlive its test.
        ippScanner.stop();
    }

    @Test
    public void capabilitiesListColourModesSourcesAndFormats() throws InterruptedException {
        final ScannerInformation information = await(service::getScannerCapabilities);

        final List<CommonColorModes> colorModes = new ArrayList<>();
        for (ScanColorMode colorMode : information.getPlaten().getColorModes()) {
            colorModes.add(colorMode.getColorMode());
        }
        // List equality, so both the colour modes and their order are checked.
        assertEquals(Arrays.asList(CommonColorModes.RGB24, CommonColorModes.Grayscale4, CommonColorModes.BlackAndWhite1), colorModes);
        assertEquals(Arrays.asList(DocumentFormat.JPEG, DocumentFormat.PNG), information.getPlaten().getDocumentFormats());
        assertNotNull(information.getAdf().getSimplex());
        assertNotNull(information.getAdf().getDuplex());
        // The feeder reports both simplex and duplex inputs, but there is no camera input.
        assertNull(information.getCamera());
    }

    @Test
    public void twoSidedFeederJobBringsEveryPageAtTheSizeAndResolutionAskedFor() throws Exception {
        final ScanSettings settings = settings(InputSource.Adf);
        settings.setDuplex(true);
        settings.setResolution(new ScanResolution(150, 150));
        final List<File> updates = new ArrayList<>();
        final ScanResult result = scan(settings, folder.getRoot(), updates);

        // Two sheets, both sides; A4 at 150 dpi.
        assertEquals(4, result.getPaths().size());
        // Every page announced through onScanUpdated must be among the final paths, in the same
        // order.
        assertEquals(updates, result.getPaths());
        // The folder holds exactly the four pages, so nothing else is written into it.
        assertEquals(4, folder.getRoot().listFiles().length);
        for (File page : result.getPaths()) {
            final BufferedImage image = ImageIO.read(page);
            // A4 is 210 × 297 mm, that is 8.27 × 11.69 inches; at 150 dpi that gives 1240 × 1754
            // pixels.
            assertEquals(1240, image.getWidth());
            assertEquals(1754, image.getHeight());
        }

        // Another resolution, another page size: A4 at 300 dpi.
        final ScanSettings platen = settings(InputSource.Platen);
        platen.setResolution(new ScanResolution(300, 300));
        // A new folder keeps the platen page apart from the four feeder pages; at 300 dpi A4
        // doubles to 2480 × 3508.
        final BufferedImage image = ImageIO.read(scan(platen, folder.newFolder(), new ArrayList<>()).getPaths().get(0));
        assertEquals(2480, image.getWidth());
        assertEquals(3508, image.getHeight());
    }

    @Test
    public void cancelEndsTheJob() throws InterruptedException {
        // Idle is checked first so that the later wait for IDLE proves the cancel took effect, not
        // that the scanner never left that state.
        assertEquals(ScannerState.IDLE, await(service::getScannerStatus).getScannerState());
        final String job = createJob(settings(InputSource.Platen));
        // Creating the job alone, without fetching any page, is expected to move the scanner to
        // PROCESSING.
        assertEquals(ScannerState.PROCESSING, await(service::getScannerStatus).getScannerState());

        service.cancelJob(job);

        // Polls without pause for up to five seconds; each pass is one status request, and the
        // assertion inside fails the test once the deadline has passed.
        final long end = System.currentTimeMillis() + 5000;
        while (await(service::getScannerStatus).getScannerState() != ScannerState.IDLE) {
            assertTrue("still processing after cancel", System.currentTimeMillis() < end);
        }
    }

    private static ScanSettings settings(InputSource source) {
        // JPEG and RGB24 are among the formats and colour modes the capabilities test expects, and
        // A4 is used for both sources.
        final ScanSettings settings = new ScanSettings(null);
        settings.setScanColorMode(new ScanColorMode("color", CommonColorModes.RGB24));
        settings.setInputSource(source);
        settings.setFileFormat(DocumentFormat.JPEG);
        settings.setPageSize(PageSize.getPageSizeA4());
        return settings;
    }

    /** Creates the job and fetches its pages, each update added to updates. */
    private ScanResult scan(ScanSettings settings, File into, List<File> updates) throws InterruptedException {
        final String job = createJob(settings);
        // Resolves with the final result; a failed scan resolves to null, so the caller's getPaths
        // call throws and fails the test.
        return await(done -> service.getScanResult(job, into, new ScanService.ScanResultCallback() {
            @Override
            public void onScanUpdated(File file, DocumentFormat format) {
                // Collects the pages in arrival order for the comparison with the final paths.
                updates.add(file);
            }

            @Override
            public void onScanFinished(ScanResult scanResult) {
                done.call(scanResult);
            }

            @Override
            public void onScanFailed(Throwable error) {
                done.call(null);
            }
        }));
    }

    private String createJob(ScanSettings settings) throws InterruptedException {
        // Resolves with the job's location, which cancelJob and getScanResult take to name the
        // job; an authentication request and a failure both resolve to null.
        final String job = await(done -> service.createScanJob(settings, null, new ScanService.CreateScanJobCallback() {
            @Override
            public void onScanJobCreated(String jobLocation) {
                done.call(jobLocation);
            }

            @Override
            public void onAuthenticationRequired(Throwable error) {
                done.call(null);
            }

            @Override
            public void onCreateScanJobFailed(Throwable error) {
                done.call(null);
            }
        }));
        // Turns the null from either failure callback into a clear test failure.
        assertNotNull("job not created", job);
        return job;
    }
}
