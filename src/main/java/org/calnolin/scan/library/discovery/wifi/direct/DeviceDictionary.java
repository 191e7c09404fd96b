/*
 * Keeps the Wi-Fi P2P peers seen so far, keyed by the MAC string the caller supplies, so callers
 * can check for repeats, look up a device or its name, and reset the set. It is backed by a
 * Hashtable, whose methods are synchronized and which throws NullPointerException on a null key or
 * value.
 */
package org.calnolin.scan.library.discovery.wifi.direct;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.Hashtable;

public class DeviceDictionary {

    private Hashtable<String, WifiP2pDevice> mHashtableDeviceDiscoveredP2p = new Hashtable<>();

    public int getSize() {
        return mHashtableDeviceDiscoveredP2p.size();
    }

    /**
     * returns the WifiP2pDevice if found.
     *
     * @param devMacAddress
     */
    public WifiP2pDevice getDevice(final String devMacAddress) {
        return mHashtableDeviceDiscoveredP2p.get(devMacAddress);
    }

    /**
     * returns "n/a" if not found.
     *
     * @param devMacAddress
     */
    public String getDeviceName(final String devMacAddress) {
        // Falls back to "n/a" when the MAC was never recorded.
        String devName = "n/a";
        WifiP2pDevice device = mHashtableDeviceDiscoveredP2p.get(devMacAddress);
        if (device != null) {
            devName = device.deviceName;
        }
        return devName;
    }

    public boolean hasPeerBeenDiscovered(String deviceMac) {
        return mHashtableDeviceDiscoveredP2p.containsKey(deviceMac);
    }

    public void indicatePeerHasBeenDiscovered(String deviceMac, WifiP2pDevice device) {
        mHashtableDeviceDiscoveredP2p.put(deviceMac, device);
    }

    public void clearPeerTrackingDictionary() {
        mHashtableDeviceDiscoveredP2p.clear();
    }
}
