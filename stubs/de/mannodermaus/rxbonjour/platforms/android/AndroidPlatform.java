// Stand-in for RxBonjour's Android platform (not served by any registry): the device's Wi-Fi IPv4
// address and a Wi-Fi multicast lock, both from the WifiManager of the Context it is given.
package de.mannodermaus.rxbonjour.platforms.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AndroidPlatform {
    private final WifiManager wifiManager;

    private AndroidPlatform(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    // The flag is only named by the caller (its second instance is called "SSL"); nothing here
    // depends on it.
    public static AndroidPlatform create(Context context, boolean flag) {
        return new AndroidPlatform(context);
    }

    /** The Wi-Fi IPv4 address (WifiInfo holds it little-endian), or null when there is none. */
    public InetAddress getAddress() throws UnknownHostException {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8),
                (byte) (ip >> 16), (byte) (ip >> 24)});
    }

    public WifiManager.MulticastLock acquireMulticastLock() {
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("RxBonjour");
        lock.acquire();
        return lock;
    }
}
