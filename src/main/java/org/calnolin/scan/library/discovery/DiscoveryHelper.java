/*
 * Reports Wi-Fi Direct support by checking that the system returns a WifiP2pManager; a null
 * service yields false.
 */
package org.calnolin.scan.library.discovery;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

public final class DiscoveryHelper {
    public static boolean isWifiDirectSupported(Context context) {
        return context.getSystemService(Context.WIFI_P2P_SERVICE) instanceof WifiP2pManager;
    }
}
