/*
 * Checks that looking up one address over mDNS reads back the connection settings an advertiser on
 * loopback publishes, including a TXT entry added after the advertiser was built.
 */
package org.calnolin.scan.library.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EsclAdvertiser;

@RunWith(RobolectricTestRunner.class)
public class ScannerPropsTest {

    @Test
    public void groupLookupFindsTheAdvertisedConnectionSettings() throws Exception {
        // Arguments run address, name, HTTP port, HTTPS port, scan root, UUID, make and model,
        // manufacturer, version; no server is started, so the ports only show up in the URLs.
        final EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(),
                "Stand-in", 8080, 8443, "eSCL", "1234", "Stand-in Model", "Stand-in", "2.63");
        advertiser.txt.put("representation", "http://127.0.0.1:8080/icon.png");
        advertiser.start();
        // finally stops the advertiser even when an assertion fails, so its records do not outlast
        // the test.
        try {
            final ScannerProps props = new ScannerProps("127.0.0.1");

            assertTrue(props.discoverScannerProps("127.0.0.1"));

            assertEquals("http://127.0.0.1:8080/", props.getConnectionSettingHTTP().getUrl().toString());
            assertEquals("eSCL", props.getConnectionSettingHTTP().getScanRoot());
            assertEquals("http://127.0.0.1:8080/icon.png",
                    props.getConnectionSettingHTTP().getRepresentationPaths().get(0));
            assertEquals("https://127.0.0.1:8443/", props.getConnectionSettingHTTPS().getUrl().toString());
            assertEquals("2.63", props.getVersionScanner());
        } finally {
            advertiser.stop();
        }
    }
}
