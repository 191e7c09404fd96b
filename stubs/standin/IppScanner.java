/*
 * Stand-in for an IPP Scan network scanner (the device org.calnolin.scan.library.ipp.IPPService
 * talks to). It answers IPP over HTTP on a loopback port, at one path (/ipp/scan unless told):
 * Get-Printer-Attributes from its configuration below, Create-Job with a job id and uri,
 * Get-Next-Document-Images with a generated page image (JPEG or PNG, of the requested media at
 * the requested input-resolution, `resolution` dpi when none is sent) after the end-of-attributes
 * tag, and Cancel-Job. Written from what the library's IPP request builders send and what
 * IPPResponseParser / IPPResponseProcessor read.
 *
 * Start: mvn -q -o compile exec:java -Dexec.mainClass=standin.IppScanner (port 8631, path /ipp/scan)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves IPP requests posted to one loopback HTTP path: each body's operation code, request id and
 * attributes are decoded, and a reply is built with Writer after the header and operation group.
 * Jobs by id, the last created job and the next id are shared across requests, and the
 * synchronized handler serialises access to them. Create-Job answers busy while the last job is
 * still processing. Get-Next-Document-Images counts down that job's pages and marks it completed
 * at zero, appending each page from EsclScanner.drawPage after the end tag. Cancel-Job only
 * cancels a job that is still processing.
 */
public class IppScanner {

    private static final int GET_PRINTER_ATTRIBUTES = 0x000B;
    private static final int CREATE_JOB = 0x0005;
    private static final int GET_NEXT_DOCUMENT_IMAGES = 0x004A;
    private static final int CANCEL_JOB = 0x0008;

    private static final int OK = 0x0000;
    private static final int NOT_POSSIBLE = 0x0404;
    private static final int NOT_FOUND = 0x0406;
    private static final int ATTRIBUTES_NOT_SUPPORTED = 0x040B;
    private static final int OPERATION_NOT_SUPPORTED = 0x0501;
    private static final int BUSY = 0x0507;

    // Configuration: what Get-Printer-Attributes reports and Create-Job accepts.
    public String name = "Stand-in IPP Scanner";
    public String makeAndModel = "Stand-in IPP Scanner 1";
    public final String uuid = UUID.randomUUID().toString();
    public List<String> colorModes = Arrays.asList("color", "monochrome", "bi-level");
    public List<String> sources = Arrays.asList("platen", "adf");
    public List<String> sides = Arrays.asList("one-sided", "two-sided-long-edge");
    public List<String> formats = Arrays.asList("image/jpeg", "image/png");
    public int resolution = 100;
    /** Sheets the feeder holds for each ADF job; a platen job is one page. */
    public int adfSheets = 2;
    /** Media names as the client sends them, with width and height in millimetres. */
    public final Map<String, double[]> media = new LinkedHashMap<>();

    private HttpServer server;
    private final Map<Integer, Job> jobs = new HashMap<>();
    private Job lastJob;
    private int nextJobId = 1;

    private static final class Job {
        int id;
        String uri;
        String colorMode;
        String format;
        double[] size;
        int xResolution;
        int yResolution;
        int pagesLeft;
        int pagesDone;
        int state = 5; // processing; 7 canceled, 9 completed
    }

    public IppScanner() {
        media.put("A4", new double[]{210, 297});
        media.put("A5", new double[]{148, 210});
        media.put("US Letter", new double[]{215.9, 279.4});
        media.put("US Legal", new double[]{215.9, 355.6});
    }

    public static void main(String[] args) throws IOException {
        final IppScanner scanner = start(args.length > 0 ? Integer.parseInt(args[0]) : 8631, args.length > 1 ? args[1] : "/ipp/scan");
        System.out.println("IPP scanner stand-in at http://127.0.0.1:" + scanner.getPort() + (args.length > 1 ? args[1] : "/ipp/scan"));
    }

    /** Port 0 takes any free port; getPort tells which. */
    public static IppScanner start(int port, String path) throws IOException {
        final IppScanner scanner = new IppScanner();
        scanner.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        scanner.server.createContext(path, scanner::handle);
        scanner.server.start();
        return scanner;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final byte[] request = exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod()) || request.length < 9) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        final int operation = readShort(request, 2);
        final int requestId = readInt(request, 4);
        final Map<String, List<String>> attributes = readAttributes(request);
        final Writer writer;
        switch (operation) {
            case GET_PRINTER_ATTRIBUTES:
                writer = printerAttributes(request, requestId);
                break;
            case CREATE_JOB:
                writer = createJob(request, requestId, attributes);
                break;
            case GET_NEXT_DOCUMENT_IMAGES:
                writer = nextDocumentImages(request, requestId);
                break;
            case CANCEL_JOB:
                writer = cancelJob(request, requestId, attributes);
                break;
            default:
                writer = new Writer(request, OPERATION_NOT_SUPPORTED, requestId);
        }
        final byte[] answer = writer.out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/ipp");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(answer);
        }
    }

    /**
     * Every attribute here is sent whatever requested-attributes lists, unlike a real IPP printer,
     * which returns only the attributes a request asks for.
     */
    private Writer printerAttributes(byte[] request, int requestId) {
        final boolean processing = lastJob != null && lastJob.state == 5;
        final Writer writer = new Writer(request, OK, requestId);
        writer.group(4);
        writer.strings(0x42, "printer-name", name);
        writer.strings(0x41, "printer-info", name);
        writer.strings(0x41, "printer-make-and-model", makeAndModel);
        writer.strings(0x45, "printer-uuid", "urn:uuid:" + uuid);
        writer.integer(0x23, "printer-state", processing ? 4 : 3);
        writer.strings(0x44, "printer-state-reasons", "none");
        writer.integer(0x21, "queued-job-count", processing ? 1 : 0);
        writer.bool("printer-is-accepting-jobs", !processing);
        writer.strings(0x44, "input-color-mode-supported", colorModes.toArray(new String[0]));
        writer.strings(0x44, "input-source-supported", sources.toArray(new String[0]));
        writer.strings(0x44, "input-sides-supported", sides.toArray(new String[0]));
        writer.attribute(0x32, "input-resolution-supported", join(intBytes(resolution), intBytes(resolution), new byte[]{3}));
        writer.strings(0x49, "document-format-supported", formats.toArray(new String[0]));
        writer.strings(0x49, "document-format-default", formats.get(0));
        writer.end();
        return writer;
    }

    private Writer createJob(byte[] request, int requestId, Map<String, List<String>> attributes) {
        if (lastJob != null && lastJob.state == 5) {
            return new Writer(request, BUSY, requestId).end();
        }
        final String source = first(attributes, "input-source", "platen");
        final String colorMode = first(attributes, "input-color-mode", colorModes.get(0));
        final String sidesMode = first(attributes, "input-sides", "one-sided");
        final double[] size = media.get(first(attributes, "input-media", "A4"));
        final String[] jobResolution = first(attributes, "input-resolution", resolution + "x" + resolution).split("x");
        String format = null;
        for (String accepted : attributes.getOrDefault("document-format-accepted", new ArrayList<>())) {
            final String mimeType = accepted.equals("image/jpg") ? "image/jpeg" : accepted;
            if (format == null && formats.contains(mimeType)) {
                format = mimeType;
            }
        }
        if (!sources.contains(source) || !colorModes.contains(colorMode) || !sides.contains(sidesMode) || size == null || format == null) {
            return new Writer(request, ATTRIBUTES_NOT_SUPPORTED, requestId).end();
        }
        final Job job = new Job();
        job.id = nextJobId++;
        job.uri = first(attributes, "printer-uri", "ipp://127.0.0.1/ipp/scan") + "/jobs/" + job.id;
        job.colorMode = colorMode;
        job.format = format;
        job.size = size;
        job.xResolution = Integer.parseInt(jobResolution[0]);
        job.yResolution = Integer.parseInt(jobResolution[1]);
        job.pagesLeft = source.equals("adf") ? adfSheets * (sidesMode.equals("one-sided") ? 1 : 2) : 1;
        jobs.put(job.id, job);
        lastJob = job;

        final Writer writer = new Writer(request, OK, requestId);
        writer.group(2);
        writer.strings(0x45, "job-uri", job.uri);
        writer.integer(0x21, "job-id", job.id);
        writer.integer(0x23, "job-state", 3);
        writer.strings(0x44, "job-state-reasons", "none");
        writer.strings(0x45, "job-printer-uri", first(attributes, "printer-uri", ""));
        if (attributes.containsKey("job-name")) {
            writer.strings(0x42, "job-name", first(attributes, "job-name", ""));
        }
        writer.end();
        return writer;
    }

    /** The request names no job: the pages come from the job created last. */
    private Writer nextDocumentImages(byte[] request, int requestId) throws IOException {
        // Any job-id or job-uri the client sends is ignored, unlike a real IPP Scan device, where
        // this operation targets the job named in the request.
        final Job job = lastJob;
        if (job == null || job.state != 5) {
            return new Writer(request, NOT_FOUND, requestId).end();
        }
        job.pagesDone++;
        job.pagesLeft--;
        if (job.pagesLeft == 0) {
            job.state = 9;
        }
        final Writer writer = new Writer(request, OK, requestId);
        writer.bool("last-document", job.pagesLeft == 0);
        writer.group(2);
        writer.integer(0x21, "job-id", job.id);
        writer.strings(0x49, "document-format", job.format);
        writer.end();
        writer.out.write(page(job));
        return writer;
    }

    private Writer cancelJob(byte[] request, int requestId, Map<String, List<String>> attributes) {
        final Job job = jobs.get(Integer.valueOf(first(attributes, "job-id", "0")));
        if (job == null) {
            return new Writer(request, NOT_FOUND, requestId).end();
        }
        if (job.state != 5) {
            return new Writer(request, NOT_POSSIBLE, requestId).end();
        }
        job.state = 7;
        return new Writer(request, OK, requestId).end();
    }

    /** A white page with a frame, one bar per page number, and a blue block in colour mode. */
    private byte[] page(Job job) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final int width = (int) Math.round(job.size[0] / 25.4 * job.xResolution);
        final int height = (int) Math.round(job.size[1] / 25.4 * job.yResolution);
        final boolean color = job.colorMode.equals("color");
        final BufferedImage image = EsclScanner.drawPage(width, height,
                color ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY, job.pagesDone, color);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, job.format.equals("image/png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    /**
     * Attribute values by name; collection members are listed under their member names, and the
     * values of a 1setOf under the attribute's name.
     */
    private static Map<String, List<String>> readAttributes(byte[] request) {
        final Map<String, List<String>> attributes = new HashMap<>();
        String name = null;
        String member = null;
        int position = 8;
        while (position < request.length) {
            final int tag = request[position++] & 0xFF;
            if (tag == 0x03) {
                break;
            }
            if (tag < 0x10) {
                continue;
            }
            final int nameLength = readShort(request, position);
            if (nameLength > 0) {
                name = new String(request, position + 2, nameLength, StandardCharsets.UTF_8);
            }
            position += 2 + nameLength;
            final int valueLength = readShort(request, position);
            final byte[] value = Arrays.copyOfRange(request, position + 2, position + 2 + valueLength);
            position += 2 + valueLength;
            if (tag == 0x4A) {
                member = new String(value, StandardCharsets.UTF_8);
            } else if (tag != 0x34 && tag != 0x37) {
                final String text = tag == 0x21 || tag == 0x23 ? String.valueOf(readInt(value, 0))
                        : tag == 0x32 ? readInt(value, 0) + "x" + readInt(value, 4) : new String(value, StandardCharsets.UTF_8);
                attributes.computeIfAbsent(member != null ? member : name, key -> new ArrayList<>()).add(text);
                member = null;
            }
        }
        return attributes;
    }

    private static String first(Map<String, List<String>> attributes, String name, String otherwise) {
        final List<String> values = attributes.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static int readShort(byte[] bytes, int position) {
        return ((bytes[position] & 0xFF) << 8) | (bytes[position + 1] & 0xFF);
    }

    private static int readInt(byte[] bytes, int position) {
        return (readShort(bytes, position) << 16) | readShort(bytes, position + 2);
    }

    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] join(byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Writes an IPP response: header, operation group with charset and language, then groups. */
    private static final class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer(byte[] request, int status, int requestId) {
            out.write(request[0]);
            out.write(request[1]);
            out.write(status >> 8);
            out.write(status);
            out.write(intBytes(requestId), 0, 4);
            group(1);
            strings(0x47, "attributes-charset", "utf-8");
            strings(0x48, "attributes-natural-language", "en-us");
        }

        void group(int tag) {
            out.write(tag);
        }

        Writer end() {
            out.write(0x03);
            return this;
        }

        /** Later values of a 1setOf repeat the tag with an empty name. */
        void attribute(int tag, String name, byte[] value) {
            final byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            out.write(tag);
            out.write(nameBytes.length >> 8);
            out.write(nameBytes.length);
            out.write(nameBytes, 0, nameBytes.length);
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }

        void strings(int tag, String name, String... values) {
            for (int i = 0; i < values.length; i++) {
                attribute(tag, i == 0 ? name : "", values[i].getBytes(StandardCharsets.UTF_8));
            }
        }

        void integer(int tag, String name, int value) {
            attribute(tag, name, intBytes(value));
        }

        void bool(String name, boolean value) {
            attribute(0x22, name, new byte[]{(byte) (value ? 1 : 0)});
        }
    }
}
