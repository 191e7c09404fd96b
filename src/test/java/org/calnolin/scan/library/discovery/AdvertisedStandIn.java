package org.calnolin.scan.library.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowWifiInfo;

import standin.EsclAdvertiser;
import standin.EsclScanner;

/**
 * The eSCL stand-in serving HTTP and HTTPS on loopback, advertised over mDNS on loopback, with the
 * device's Wi-Fi address (which discovery binds to) set to loopback too.
 */
public class AdvertisedStandIn {
    public final EsclScanner scanner = new EsclScanner();
    private final List<EsclAdvertiser> advertisers = new ArrayList<>();

    public AdvertisedStandIn(Context context) throws Exception {
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        scanner.start(0);
        scanner.startHttps(0);
    }

    /** Advertises _uscan and _uscans for the stand-in under this name and UUID, without rs if asked. */
    public void advertise(String name, String uuid, boolean withRs) throws Exception {
        final EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(), name,
                scanner.getPort(), scanner.getHttpsPort(), scanner.getScanRoot(), uuid,
                scanner.getMakeAndModel(), scanner.manufacturer, scanner.version);
        if (!withRs) {
            advertiser.txt.remove("rs");
        }
        advertiser.start();
        advertisers.add(advertiser);
    }

    /** Withdraws the advertisements (mDNS goodbyes). */
    public void withdraw() throws Exception {
        for (EsclAdvertiser advertiser : advertisers) {
            advertiser.stop();
        }
        advertisers.clear();
    }

    public void stop() throws Exception {
        withdraw();
        scanner.stop();
    }

    /** Runs the main looper until the condition holds (60 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
