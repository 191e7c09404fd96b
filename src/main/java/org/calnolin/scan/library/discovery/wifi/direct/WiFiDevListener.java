package org.calnolin.scan.library.discovery.wifi.direct;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Hashtable;

/** This interface is used to communicate from WiFiDirectBroadcastReceiver
 * the BroadcastReceiver that is listening to WiFi P2P events and then relays
 * device notifications to the interested class/fragment.
 */
public interface WiFiDevListener {
	
	/** Indicates that the App has entered the disconnected state for the device.
	 * @param device - the affected peer.
	 */
	public void deviceUnavailable(final WifiP2pDevice device);

	/** Indicates that the App has entered the available state for the device.
	 * @param device - the affected peer.
	 */
	public void deviceAvailable(final WifiP2pDevice device);
	
	/** Indicates that the App has entered the failed state for the device.
	 * @param device - the affected peer.
	 */
	public void deviceFailed(final WifiP2pDevice device);

	/** Indicates that the App has entered the connected state for the device.
	 * @param device - the affected peer.
	 */
	public void deviceConnected(final WifiP2pDevice device);
	
	/** Indicates that the App has entered the inviting state for the device.
	 * @param device - the affected peer.
	 */
	public void deviceInvited(final WifiP2pDevice device);
	
	/** Indicates that the details of this device {(the phone app running this App)}
	 * have changed in Android.
	 * @param devDetails - the new details for this device.
	 */
	public void thisDeviceChangedAction(final WifiP2pDevice devDetails);
	
	/** Indicates if the P2P connection with the printer/scanner
	 * has been connected or not.
	 * @param bConnection - true means the P2P connection is up.
	 * 					   false - The P2P connection is not up.
	 */
	public void connectionChangeDetected(final boolean bConnection);
	
	/** Indicates that devices has discovered new printer dev(ices) and provides a means for
	 * us to get the details on them.
	 * @param hashtable -hash of discover printer devices.
	 * 		[<deviceMAC address, WifiP2pDevice info>]
	 */
	public void newP2pDevicesDetected(final Hashtable<String, WifiP2pDevice> hashtable);
	
	/** Indicates the Group Owner detail for this P2P group.
	 * @param group - the Group Owner device.
	 * @param info - connection info for the P2P group.
	 */
	public void groupInfoAvailable(final WifiP2pDevice group,
								   final WifiP2pInfo info);
	
	/**
	 * WiFiDirectBroadcastReceiver calls this for every connection change that carries a non-null
	 * WifiP2pInfo. It runs before connectionChangeDetected and groupInfoAvailable, whether or not
	 * a group exists. info.groupOwnerAddress is null when not connected.
	 */
	public void peerInfoAvailable(final WifiP2pInfo info);
	
	/** indicates that a state chance has occurred that would switch the 
	 * state User Interface in or near the WiFi Direct Fragment.
	 */
	public void discoveryStateP2pStateChangedActive(final boolean requestActive); 
	
	/** Indicates our P2P state. When P2P state information is no 
	 * longer relevant a value of false is set.
	 * requestEnabled - False if P2P wifi support and is no longer 
	 * 					available.
	 */
	public void p2pStateChangedEnabled(final boolean requestEnabled);
	
	public void deviceConnectTimeout(final WifiP2pDevice device);	
}
