/*
 * Debug logging helpers for Wi-Fi Direct peers. They turn WifiP2pDevice fields (address, name,
 * connection status, WPS configuration methods, service-discovery support) into strings or Timber
 * log lines, and they log the addresses of local network interfaces. Every method is static and
 * stands alone, and none keeps state.
 */
package org.calnolin.scan.library.discovery.wifi.direct.debug;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

import timber.log.Timber;

public class DumpPeerDetails {

    /**
     * Logs the address and the name as two separate debug lines.
     */
    public static void dumpPeerDetails(WifiP2pDevice theP2PDevice) {

        Timber.d("<WifiP2pDevice deviceAddress='%s'/>", theP2PDevice.deviceAddress);
        Timber.d("<WifiP2pDevice deviceName='%s'/>", theP2PDevice.deviceName);

    }

    /**
     * Compares the status with the five WifiP2pDevice constants in turn and returns the first
     * matching name. Any other value gives "unknown".
     */
    public static String getDeviceStatus(WifiP2pDevice dev) {
        if (dev.status == WifiP2pDevice.CONNECTED) return "WifiP2pDevice.CONNECTED";
        if (dev.status == WifiP2pDevice.INVITED) return "WifiP2pDevice.INVITED";
        if (dev.status == WifiP2pDevice.FAILED) return "WifiP2pDevice.FAILED";
        if (dev.status == WifiP2pDevice.AVAILABLE) return "WifiP2pDevice.AVAILABLE";
        if (dev.status == WifiP2pDevice.UNAVAILABLE) return "WifiP2pDevice.UNAVAILABLE";
        return "unknown";
    }

    /**
     * The flags always come in the order display, PBC, keypad, and "!" marks an unsupported one.
     * For example, display and PBC without keypad gives "DISP,PBC,!KEYPAD".
     */
    public static String getCapWPS(WifiP2pDevice dev) {
        String result = dev.wpsDisplaySupported() ? "DISP" : "!DISP";
        result += dev.wpsPbcSupported() ? ",PBC" : ",!PBC";
        result += dev.wpsKeypadSupported() ? ",KEYPAD" : ",!KEYPAD";
        return result;
    }

    ///--------------------------------------------------------------------------------\\\
    //
    //  DumpPeerCapabilitiesWPS, dump the peer table.
    //
    ///--------------------------------------------------------------------------------///
    public static void DumpPeerCapabilitiesWPS(Hashtable<String, WifiP2pDevice> devDetail) {

        for (String mac : devDetail.keySet()) {
            WifiP2pDevice peerDev = devDetail.get(mac);

            // An unsupported method leaves only a blank, with no negative flag. So PBC plus keypad
            // without display builds "PBC " + " " + "KEYPAD" = "PBC  KEYPAD", with two spaces.
            String capWPS = peerDev.wpsPbcSupported() ? "PBC " : " ";
            capWPS += peerDev.wpsDisplaySupported() ? "DISPLAY " : " ";
            capWPS += peerDev.wpsKeypadSupported() ? "KEYPAD" : "";

            // Service discovery is reported apart from the WPS methods, in its own log attribute.
            String capDis = peerDev.isServiceDiscoveryCapable() ? "DISC" : "noDISC";
            Timber.i("<dev mac='%s' wpsCap='%s' disc='%s' name='%s'>", mac, capWPS, capDis, peerDev.deviceName);
        }
    }

    /**
     * Logs the non-loopback addresses of all network interfaces that have a hardware address.
     */
    public static void enumNetworkInterfaces()
    {
        Timber.i("enumNetworkInterfaces - BEGIN.BEGIN.BEGIN.BEGIN.BEGIN!");

        try
        {
            for (Enumeration<NetworkInterface> enumNetworkInterface = NetworkInterface.getNetworkInterfaces(); enumNetworkInterface.hasMoreElements(); )
            {
                NetworkInterface networkInterface = enumNetworkInterface.nextElement();
                for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    // The hardware address is checked for each address, so every address of an
                    // interface without one is skipped, as is any loopback address.
                    if (networkInterface.getHardwareAddress() != null && !inetAddress.isLoopbackAddress())
                    {
                        String hostAddress = inetAddress.getHostAddress().toString();

                        String interfaceName = networkInterface.getName();

                        Timber.i("netInt - localIP='%s' interfaceName='%s'", hostAddress, interfaceName);

                        if (interfaceName.contains("p2p") == true)
                        {
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            // A SocketException from enumerating stops the whole walk. Lines already logged stay,
            // and the END line below is still written.
            Timber.e(ex, "Error in enumNetworkInterfaces");
        }

        Timber.i("enumNetworkInterfaces - END.END.END.END.END.END.END!");
    }
}
