/*
 * mDNS advertising for the eSCL stand-in scanner (what a network scanner announces about itself):
 * a JmDNS bound to the address it is given registers _uscan._tcp for the HTTP port and
 * _uscans._tcp for the HTTPS port (a port of 0 is not advertised), with the TXT records the
 * library reads: rs (scan root), UUID (the capabilities' UUID), ty (make and model), usb_MFG,
 * vers; add others (representation, ...) to txt before start().
 *
 * Use from a test:
 *   EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(), "Stand-in",
 *       scanner.getPort(), scanner.getHttpsPort(), scanner.getScanRoot(), scanner.getUuid(),
 *       scanner.getMakeAndModel(), scanner.manufacturer, scanner.version);
 *   advertiser.start(); ... advertiser.stop();
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class EsclAdvertiser {
    public final Map<String, String> txt = new HashMap<>();
    private final InetAddress address;
    private final String name;
    private final int httpPort;
    private final int httpsPort;
    private JmDNS jmdns;

    public EsclAdvertiser(InetAddress address, String name, int httpPort, int httpsPort,
            String scanRoot, String uuid, String makeAndModel, String manufacturer, String version) {
        this.address = address;
        this.name = name;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        txt.put("rs", scanRoot);
        txt.put("UUID", uuid);
        txt.put("ty", makeAndModel);
        txt.put("usb_MFG", manufacturer);
        txt.put("vers", version);
    }

    public void start() throws IOException {
        jmdns = JmDNS.create(address, "standin-scanner");
        if (httpPort > 0) {
            jmdns.registerService(ServiceInfo.create("_uscan._tcp.local.", name, httpPort, 0, 0, txt));
        }
        if (httpsPort > 0) {
            jmdns.registerService(ServiceInfo.create("_uscans._tcp.local.", name, httpsPort, 0, 0, txt));
        }
    }

    public void stop() throws IOException {
        jmdns.unregisterAllServices();
        jmdns.close();
    }
}
