/*
 * Stand-in for an eSCL network scanner (the device org.calnolin.scan.library.escl.ESCLService
 * talks to). It answers eSCL on loopback under a scan root (eSCL unless told), over HTTP and, for
 * eSCLS, over HTTPS with a self-signed certificate that keytool makes when HTTPS is started:
 *   GET ScannerCapabilities   from the configuration fields below (platen, ADF simplex/duplex);
 *   GET ScannerStatus         Idle or Processing, the ADF loaded or empty, the jobs;
 *   POST ScanJobs             reads the ScanSettings, answers 201 with Location /<root>/ScanJobs/<id>
 *                             (409 for settings it cannot do or an empty ADF, 503 while busy);
 *   GET ScanJobs/<id>/NextDocument  each page in turn (size from region and resolution, grey or
 *                             colour, in the asked format through ImageIO or PDFBox), then 404;
 *   DELETE ScanJobs/<id>      ends the job (200; 404 for an unknown or already deleted job).
 * Written from what the library's eSCL models send and read.
 *
 * Use from a test:
 *   EsclScanner scanner = new EsclScanner();          // or new EsclScanner(user, password): Basic
 *                                                      // authentication, 401 without it (statusWithoutLogin
 *                                                      // = true leaves ScannerStatus open)
 *   scanner.makeAndModel = ...; scanner.loadAdf(3);   // optional: configuration, 3 sheets in the ADF
 *   int port = scanner.start(0);                       // HTTP, 0 = any free port; returns the port
 *   int securePort = scanner.startHttps(0);            // HTTPS, the same scanner
 *   scanner.getLastSettings().width / .xResolution...  // the last ScanSettings received (ScanRegion etc.)
 *   scanner.stop();
 * The ADF starts empty (main loads 2 sheets). An ADF job gives one page per loaded sheet (two for
 * duplex) and empties the feeder; the platen gives one page. For mDNS advertising: getUuid(), getMakeAndModel(), getScanRoot(), getPort(),
 * getHttpsPort().
 *
 * Start: java -cp <classpath with pdfbox and conscrypt-openjdk-uber> stubs/standin/EsclScanner.java [http port, default 8080]
 *        [https port, default 8443] [scan root, default eSCL] [user password]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.conscrypt.Conscrypt;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EsclScanner {

    private static final String SCAN = "http://schemas.hp.com/imaging/escl/2011/05/03";
    private static final String PWG = "http://www.pwg.org/schemas/2010/12/sm";

    // Configuration: what ScannerCapabilities reports and ScanJobs accepts.
    public String makeAndModel = "Stand-in eSCL Scanner";
    public String manufacturer = "Stand-in";
    public String serialNumber = "SI-0001";
    public String version = "2.63";
    public final String uuid = UUID.randomUUID().toString();
    public List<String> colorModes = Arrays.asList("BlackAndWhite1", "Grayscale8", "RGB24");
    public List<Integer> resolutions = Arrays.asList(75, 150, 300);
    /** Resolutions of one colour mode, listed apart (a SupportedResolutions with its ColorMode); others use resolutions. */
    public final Map<String, List<Integer>> resolutionsByColorMode = new LinkedHashMap<>();
    /** Reports BlankPageDetection and BlankPageDetectionAndRemoval. */
    public boolean blankPageDetection;
    public List<String> formats = Arrays.asList("image/jpeg", "image/png", "application/pdf");
    public List<String> contentTypes = Arrays.asList("Photo", "Text", "TextAndPhoto");
    /** Largest region, in 1/300 inch (A4 width is 2480, Letter 2550; A4 height 3508). */
    public int maxWidth = 2550;
    public int maxHeight = 3508;
    public boolean platen = true;
    public boolean adf = true;
    public boolean duplex = true;
    /** Certification name and version, e.g. "calnolin-certified-scan" "1.4"; none when null. */
    public String certification;
    public String certificationVersion = "1.4";
    /** With a user set: answer ScannerStatus without a login (only capabilities and jobs need it). */
    public boolean statusWithoutLogin;

    private final String user;
    private final String password;
    private String scanRoot = "eSCL";
    private HttpServer server;
    private HttpsServer httpsServer;
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private int adfSheets;
    private ScanRequest lastSettings;

    /** A ScanSettings request as received; fields are null when the element was not sent. */
    public static final class ScanRequest {
        public String xml;
        /** All elements with text, by local name (Brightness, Intent, ...). */
        public final Map<String, String> elements = new HashMap<>();
        public Integer width;
        public Integer height;
        public Integer xOffset;
        public Integer yOffset;
        public String contentRegionUnits;
        public Boolean mustHonor;
        public Integer xResolution;
        public Integer yResolution;
        public String colorMode;
        public String inputSource;
        /** DocumentFormatExt, else DocumentFormat. */
        public String documentFormat;
        public String contentType;
        public Boolean duplex;
    }

    private static final class Job {
        String id;
        String uri;
        String colorMode;
        String format;
        int xResolution;
        int yResolution;
        int pixelWidth;
        int pixelHeight;
        int pagesLeft;
        int pagesDone;
        String state = "Processing";
        boolean deleted;
        long created = System.currentTimeMillis();
    }

    public EsclScanner() {
        this(null, null);
    }

    /** With a user, every request needs Basic authentication with this user and password. */
    public EsclScanner(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        final EsclScanner scanner = args.length > 4 ? new EsclScanner(args[3], args[4]) : new EsclScanner();
        scanner.setScanRoot(args.length > 2 ? args[2] : "eSCL");
        scanner.loadAdf(2);
        final int port = scanner.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        final int securePort = scanner.startHttps(args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("eSCL scanner stand-in at http://127.0.0.1:" + port + "/" + scanner.scanRoot
                + "/ and https://127.0.0.1:" + securePort + "/" + scanner.scanRoot + "/, UUID " + scanner.uuid);
    }

    /** Scan root without slashes (the mDNS "rs" value); set before start. */
    public void setScanRoot(String scanRoot) {
        this.scanRoot = scanRoot;
    }

    /** Serves HTTP on loopback; port 0 takes any free port. Returns the bound port. */
    public int start(int port) throws IOException {
        // Binds to the loopback address only, so unlike a scanner on the network it cannot be
        // reached from another host; the client under test has to run on the same machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + scanRoot + "/", this::handle);
        server.start();
        return getPort();
    }

    /** Serves HTTPS on loopback with a new self-signed certificate. Returns the bound port. */
    public int startHttps(int port) throws Exception {
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        httpsServer.createContext("/" + scanRoot + "/", this::handle);
        httpsServer.start();
        return getHttpsPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
    }

    /** The HTTP port, 0 when HTTP is not started. */
    public int getPort() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    /** The HTTPS port, 0 when HTTPS is not started. */
    public int getHttpsPort() {
        return httpsServer == null ? 0 : httpsServer.getAddress().getPort();
    }

    public String getUuid() {
        return uuid;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public String getScanRoot() {
        return scanRoot;
    }

    /** Puts this many sheets in the feeder (0 empties it). */
    public synchronized void loadAdf(int sheets) {
        adfSheets = sheets;
    }

    /** The last ScanSettings received by POST ScanJobs, or null. */
    public synchronized ScanRequest getLastSettings() {
        return lastSettings;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final byte[] request = exchange.getRequestBody().readAllBytes();
        final boolean open = statusWithoutLogin && exchange.getRequestURI().getPath().endsWith("/ScannerStatus");
        if (user != null && !open && !("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
                .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + scanRoot + "\"");
            send(exchange, 401, null, null);
            return;
        }
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath().substring(scanRoot.length() + 2);
        final String[] parts = path.split("/");
        try {
            if (method.equals("GET") && path.equals("ScannerCapabilities")) {
                send(exchange, 200, "text/xml", capabilities().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("ScannerStatus")) {
                send(exchange, 200, "text/xml", status().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("ScanJobs")) {
                createJob(exchange, request);
            } else if (method.equals("GET") && parts.length == 3 && parts[0].equals("ScanJobs") && parts[2].equals("NextDocument")) {
                nextDocument(exchange, jobs.get(parts[1]));
            } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("ScanJobs")) {
                final Job job = jobs.get(parts[1]);
                if (job == null || job.deleted) {
                    send(exchange, 404, null, null);
                } else {
                    job.deleted = true;
                    if (job.state.equals("Processing")) {
                        job.state = "Canceled";
                    }
                    send(exchange, 200, null, null);
                }
            } else {
                send(exchange, 404, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        }
    }

    private void createJob(HttpExchange exchange, byte[] body) throws Exception {
        // Every element of the ScanSettings is kept in lastSettings. Only source, duplex, colour
        // mode, format, resolution, width and height affect the job. Brightness, contrast, intent,
        // content type, offsets and the like are accepted whatever their value and change nothing,
        // where a real scanner applies them to the scan.
        final ScanRequest settings = readSettings(body);
        lastSettings = settings;
        for (Job job : jobs.values()) {
            if (job.state.equals("Processing")) {
                send(exchange, 503, null, null);
                return;
            }
        }
        final String source = settings.inputSource == null ? (platen ? "Platen" : "Feeder") : settings.inputSource;
        final boolean feeder = source.equals("Feeder");
        final boolean twoSided = feeder && Boolean.TRUE.equals(settings.duplex);
        final String colorMode = settings.colorMode == null ? "RGB24" : settings.colorMode;
        final String format = settings.documentFormat == null ? formats.get(0) : settings.documentFormat;
        final int xResolution = settings.xResolution == null ? resolutions.get(0) : settings.xResolution;
        final int yResolution = settings.yResolution == null ? xResolution : settings.yResolution;
        final int width = settings.width == null ? maxWidth : settings.width;
        final int height = settings.height == null ? maxHeight : settings.height;
        final boolean sourceOk = source.equals("Platen") ? platen : feeder && adf && (!twoSided || duplex) && adfSheets > 0;
        if (!sourceOk || !colorModes.contains(colorMode) || !formats.contains(format) || !resolutions.contains(xResolution)
                || !resolutions.contains(yResolution) || width <= 0 || height <= 0 || width > maxWidth || height > maxHeight) {
            send(exchange, 409, null, null);
            return;
        }
        final Job job = new Job();
        job.id = UUID.randomUUID().toString();
        job.uri = "/" + scanRoot + "/ScanJobs/" + job.id;
        job.colorMode = colorMode;
        job.format = format;
        job.xResolution = xResolution;
        job.yResolution = yResolution;
        // The page size comes from width and height alone, and XOffset and YOffset are ignored, so
        // no region is cut from a larger sheet. For example, a Width of 2550 at 150 dpi gives 2550
        // / 300 × 150 = 1275 pixels, wherever the region sits.
        job.pixelWidth = (int) Math.round(width / 300.0 * xResolution);
        job.pixelHeight = (int) Math.round(height / 300.0 * yResolution);
        // The number of feeder pages comes only from the count set by loadAdf, with no paper
        // sensing. Three loaded sheets scanned in duplex give 3 × 2 = 6 pages, and the next feeder
        // job gets 409 until loadAdf is called again.
        job.pagesLeft = feeder ? adfSheets * (twoSided ? 2 : 1) : 1;
        if (feeder) {
            adfSheets = 0;
        }
        jobs.put(job.id, job);
        exchange.getResponseHeaders().set("Location", job.uri);
        send(exchange, 201, null, null);
    }

    private void nextDocument(HttpExchange exchange, Job job) throws IOException {
        if (job == null || !job.state.equals("Processing") || job.pagesLeft == 0) {
            send(exchange, 404, null, null);
            return;
        }
        job.pagesDone++;
        job.pagesLeft--;
        if (job.pagesLeft == 0) {
            job.state = "Completed";
        }
        send(exchange, 200, job.format, page(job));
    }

    /** A white page with a frame, one bar per page number, and a blue block in colour (the IPP stand-in draws it too). */
    static BufferedImage drawPage(int width, int height, int type, int pagesDone, boolean color) {
        final BufferedImage image = new BufferedImage(width, height, type);
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLACK);
        graphics.drawRect(width / 20, height / 20, width - width / 10, height - height / 10);
        for (int bar = 0; bar < pagesDone; bar++) {
            graphics.fillRect(width / 10 + bar * width / 20, height / 10, width / 40, height / 10);
        }
        if (color) {
            graphics.setColor(Color.BLUE);
            graphics.fillRect(width / 10, height / 2, width / 3, height / 5);
        }
        graphics.dispose();
        return image;
    }

    /** A white page with a frame, one bar per page number, and a blue block in colour modes. */
    private byte[] page(Job job) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final String colorMode = job.colorMode;
        final boolean color = colorMode.startsWith("RGB");
        final String format = job.format;
        final int type = color ? BufferedImage.TYPE_INT_RGB
                : colorMode.equals("BlackAndWhite1") && !format.equals("image/jpeg") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY;
        final int width = job.pixelWidth;
        final int height = job.pixelHeight;
        // The image is a drawing, not a scan: a frame, one bar per page already delivered, and a
        // blue block in RGB modes. Tests can tell pages and colour apart by these marks only.
        final BufferedImage image = drawPage(width, height, type, job.pagesDone, color);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (format.equals("application/pdf")) {
            try (PDDocument document = new PDDocument()) {
                final PDPage page = new PDPage(new PDRectangle(width * 72f / job.xResolution, height * 72f / job.yResolution));
                document.addPage(page);
                final PDImageXObject pdfImage = type == BufferedImage.TYPE_BYTE_BINARY
                        ? LosslessFactory.createFromImage(document, image) : JPEGFactory.createFromImage(document, image);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(pdfImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                }
                document.save(out);
            }
        } else {
            ImageIO.write(image, format.equals("image/png") ? "png" : "jpeg", out);
        }
        return out.toByteArray();
    }

    private static ScanRequest readSettings(byte[] body) throws Exception {
        final ScanRequest settings = new ScanRequest();
        settings.xml = new String(body, StandardCharsets.UTF_8);
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        final NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            final Element element = (Element) all.item(i);
            if (element.getChildNodes().getLength() == 1 && element.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                settings.elements.put(element.getLocalName(), element.getTextContent().trim());
            }
            if (element.getLocalName().equals("ScanRegions") && element.hasAttributeNS(PWG, "MustHonor")) {
                settings.mustHonor = Boolean.valueOf(element.getAttributeNS(PWG, "MustHonor"));
            }
        }
        final Map<String, String> e = settings.elements;
        settings.width = integer(e.get("Width"));
        settings.height = integer(e.get("Height"));
        settings.xOffset = integer(e.get("XOffset"));
        settings.yOffset = integer(e.get("YOffset"));
        settings.contentRegionUnits = e.get("ContentRegionUnits");
        settings.xResolution = integer(e.get("XResolution"));
        settings.yResolution = integer(e.get("YResolution"));
        settings.colorMode = e.get("ColorMode");
        settings.inputSource = e.get("InputSource");
        settings.documentFormat = e.containsKey("DocumentFormatExt") ? e.get("DocumentFormatExt") : e.get("DocumentFormat");
        settings.contentType = e.get("ContentType");
        settings.duplex = e.containsKey("Duplex") ? Boolean.valueOf(e.get("Duplex")) : null;
        return settings;
    }

    private static Integer integer(String text) {
        return text == null ? null : Integer.valueOf(text);
    }

    private String capabilities() {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<scan:ScannerCapabilities xmlns:scan=\"" + SCAN + "\" xmlns:pwg=\"" + PWG + "\">");
        xml.append("<pwg:Version>").append(version).append("</pwg:Version>")
                .append("<pwg:MakeAndModel>").append(makeAndModel).append("</pwg:MakeAndModel>")
                .append("<pwg:SerialNumber>").append(serialNumber).append("</pwg:SerialNumber>")
                .append("<scan:Manufacturer>").append(manufacturer).append("</scan:Manufacturer>")
                .append("<scan:UUID>").append(uuid).append("</scan:UUID>");
        if (certification != null) {
            xml.append("<scan:Certifications><scan:Certification><scan:Name>").append(certification).append("</scan:Name><scan:Version>")
                    .append(certificationVersion).append("</scan:Version></scan:Certification></scan:Certifications>");
        }
        if (platen) {
            xml.append("<scan:Platen><scan:PlatenInputCaps>").append(inputCaps()).append("</scan:PlatenInputCaps></scan:Platen>");
        }
        if (adf) {
            xml.append("<scan:Adf><scan:AdfSimplexInputCaps>").append(inputCaps()).append("</scan:AdfSimplexInputCaps>");
            if (duplex) {
                xml.append("<scan:AdfDuplexInputCaps>").append(inputCaps()).append("</scan:AdfDuplexInputCaps>");
            }
            xml.append("<scan:FeederCapacity>50</scan:FeederCapacity>"
                    + "<scan:AdfOptions><scan:AdfOption>DetectPaperLoaded</scan:AdfOption></scan:AdfOptions></scan:Adf>");
        }
        // These ranges are only reported. ScanJobs never checks the matching settings against
        // them, so a value outside a range is accepted rather than refused.
        xml.append(range("BrightnessSupport", -100, 100, 0, 1))
                .append(range("ContrastSupport", -100, 100, 0, 1))
                .append(range("SharpenSupport", 0, 10, 0, 1))
                .append(range("ThresholdSupport", 0, 255, 128, 1))
                .append(range("CompressionFactorSupport", 0, 100, 50, 5));
        if (blankPageDetection) {
            xml.append("<scan:BlankPageDetection>true</scan:BlankPageDetection><scan:BlankPageDetectionAndRemoval>true</scan:BlankPageDetectionAndRemoval>");
        }
        return xml.append("</scan:ScannerCapabilities>").toString();
    }

    private String inputCaps() {
        final StringBuilder xml = new StringBuilder("<scan:MinWidth>16</scan:MinWidth><scan:MaxWidth>" + maxWidth + "</scan:MaxWidth>"
                + "<scan:MinHeight>16</scan:MinHeight><scan:MaxHeight>" + maxHeight + "</scan:MaxHeight>"
                + "<scan:MaxXOffset>" + maxWidth + "</scan:MaxXOffset><scan:MaxYOffset>" + maxHeight + "</scan:MaxYOffset>"
                + "<scan:SettingProfiles><scan:SettingProfile><scan:ColorModes>");
        for (String colorMode : colorModes) {
            xml.append("<scan:ColorMode>").append(colorMode).append("</scan:ColorMode>");
        }
        xml.append("</scan:ColorModes><scan:ContentTypes>");
        for (String contentType : contentTypes) {
            xml.append("<pwg:ContentType>").append(contentType).append("</pwg:ContentType>");
        }
        xml.append("</scan:ContentTypes><scan:DocumentFormats>");
        for (String format : formats) {
            xml.append("<pwg:DocumentFormat>").append(format).append("</pwg:DocumentFormat>");
        }
        xml.append("</scan:DocumentFormats>").append(supportedResolutions(null, resolutions));
        for (Map.Entry<String, List<Integer>> entry : resolutionsByColorMode.entrySet()) {
            xml.append(supportedResolutions(entry.getKey(), entry.getValue()));
        }
        return xml.append("</scan:SettingProfile></scan:SettingProfiles>"
                + "<scan:SupportedIntents><scan:Intent>Document</scan:Intent><scan:Intent>Photo</scan:Intent></scan:SupportedIntents>").toString();
    }

    private static String supportedResolutions(String colorMode, List<Integer> resolutions) {
        final StringBuilder xml = new StringBuilder("<scan:SupportedResolutions>");
        if (colorMode != null) {
            xml.append("<scan:ColorMode>").append(colorMode).append("</scan:ColorMode>");
        }
        xml.append("<scan:DiscreteResolutions>");
        for (int resolution : resolutions) {
            xml.append("<scan:DiscreteResolution><scan:XResolution>").append(resolution).append("</scan:XResolution><scan:YResolution>")
                    .append(resolution).append("</scan:YResolution></scan:DiscreteResolution>");
        }
        return xml.append("</scan:DiscreteResolutions></scan:SupportedResolutions>").toString();
    }

    private static String range(String name, int min, int max, int normal, int step) {
        return "<scan:" + name + "><scan:Min>" + min + "</scan:Min><scan:Max>" + max + "</scan:Max><scan:Normal>" + normal
                + "</scan:Normal><scan:Step>" + step + "</scan:Step></scan:" + name + ">";
    }

    private String status() {
        boolean processing = false;
        final StringBuilder jobsXml = new StringBuilder();
        for (Job job : jobs.values()) {
            processing |= job.state.equals("Processing");
            jobsXml.append("<scan:JobInfo><pwg:JobUri>").append(job.uri).append("</pwg:JobUri><pwg:JobUuid>").append(job.id)
                    .append("</pwg:JobUuid><scan:Age>").append((System.currentTimeMillis() - job.created) / 1000).append("</scan:Age>")
                    .append("<pwg:ImagesCompleted>").append(job.pagesDone).append("</pwg:ImagesCompleted><pwg:ImagesToTransfer>")
                    .append(job.pagesLeft).append("</pwg:ImagesToTransfer><pwg:JobState>").append(job.state).append("</pwg:JobState>")
                    .append("<pwg:JobStateReasons><pwg:JobStateReason>").append(job.state.equals("Processing") ? "JobScanning"
                            : job.state.equals("Canceled") ? "JobCanceledByUser" : "JobCompletedSuccessfully")
                    .append("</pwg:JobStateReason></pwg:JobStateReasons></scan:JobInfo>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><scan:ScannerStatus xmlns:scan=\"" + SCAN + "\" xmlns:pwg=\"" + PWG + "\">"
                + "<pwg:Version>" + version + "</pwg:Version><pwg:State>" + (processing ? "Processing" : "Idle") + "</pwg:State>"
                + (adf ? "<scan:AdfState>" + (adfSheets > 0 ? "ScannerAdfLoaded" : "ScannerAdfEmpty") + "</scan:AdfState>" : "")
                + "<scan:Jobs>" + jobsXml + "</scan:Jobs></scan:ScannerStatus>";
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A key and self-signed certificate for 127.0.0.1 made by the JDK's keytool. */
    private static SSLContext selfSignedContext() throws Exception {
        final File keyStore = File.createTempFile("escl-standin", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        final char[] secret = "standin".toCharArray();
        final Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "scanner", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        final byte[] output = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, secret);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, secret);
        // Conscrypt, as the library's client uses: once that is the first security provider, the JDK's own
        // TLS server fails to start its handshakes in the same process.
        final SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
