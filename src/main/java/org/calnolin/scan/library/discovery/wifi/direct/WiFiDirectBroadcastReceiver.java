/*
 * Turns the system's Wi-Fi P2P broadcasts into calls on a WiFiDevListener. onReceive handles four
 * actions: peer list changes, P2P enabled or disabled, connection changes, and changes to this
 * phone's own device details; anything else is logged. A peer list update reports each peer by its
 * status. It then hands over one table, keyed by MAC address, of the available peers whose primary
 * device type DeviceTypeDetect accepts as printer or scanner. The manager and channel are used
 * only by getConnectInfo.
 */
package org.calnolin.scan.library.discovery.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Hashtable;

import timber.log.Timber;

/** BroadcastReceiver that notifies of important Wi-Fi p2p events. 
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

	private WiFiDevListener mDevListener;
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;

	/** Constructor. The activity uses the dev listener to receive device events.
	 * @param manager - Reference to the WifiP2pManager.
	 * @param channel - WifiP2pManager channel.
	 * @param devListener - WiFi device listener to handle device events.
	 */
	public WiFiDirectBroadcastReceiver(final WifiP2pManager manager, 
									   final WifiP2pManager.Channel channel, 
									   final WiFiDevListener devListener) {
		super();
		this.mManager = manager;
		this.mChannel = channel;
		this.mDevListener = devListener;
	}
	
	/**
	 * Asynchronous: the result arrives later through the given listener, not as a return value.
	 */
	public void getConnectInfo(final WifiP2pManager.ConnectionInfoListener peerInfo){
		mManager.requestConnectionInfo(mChannel, peerInfo);
	}
	
	/*
	 * Relays the status of each peer and reports the available printers/scanners.
	 */
	private void handlePeersListUpdate(final WifiP2pDeviceList peerList) {
		Hashtable<String, WifiP2pDevice> devicesReady = new Hashtable<String, WifiP2pDevice>();
		
    	// Each callback gets a copy made by the WifiP2pDevice copy constructor, so the listener
    	// never holds the object from the system's peer list.
    	for (WifiP2pDevice device : peerList.getDeviceList()) {
    		if (device.status == WifiP2pDevice.CONNECTED){
    			mDevListener.deviceConnected(new WifiP2pDevice(device));
    		} else if (device.status == WifiP2pDevice.INVITED) {
    			mDevListener.deviceInvited(new WifiP2pDevice(device));	
    		} else if (device.status == WifiP2pDevice.UNAVAILABLE ) {
    			mDevListener.deviceUnavailable(new WifiP2pDevice(device));	
    		} else if (device.status == WifiP2pDevice.FAILED ) {
    			mDevListener.deviceFailed(new WifiP2pDevice(device));	
    		} else if (device.status == WifiP2pDevice.AVAILABLE) {
    			mDevListener.deviceAvailable(new WifiP2pDevice(device));	
    			// Only available peers are candidates; a connected or invited printer is reported
    			// through its status callback but is not added here.
    			if(DeviceTypeDetect.isPrinterOrScanner(device.primaryDeviceType)){
    				devicesReady.put(device.deviceAddress, new WifiP2pDevice(device));
    			}
    		}
    	}
    	// An empty table is never sent, so newP2pDevicesDetected fires only when at least one
    	// candidate was found.
    	if (devicesReady.size() > 0) {
    		mDevListener.newP2pDevicesDetected(devicesReady);
    	}
	}
	
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			final WifiP2pDeviceList peerList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
			handlePeersListUpdate(peerList);
		} else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// Check to see if Wi-Fi is enabled and notify appropriate activity
			final int state = intent.getIntExtra("wifi_p2p_state", -1);
			// A missing state extra yields the default -1, which matches neither state and falls
			// through to the warning.
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				// Wifi P2P is enabled
				mDevListener.p2pStateChangedEnabled(true);
			}else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED){
				// Wifi P2P is NOT enabled
				mDevListener.p2pStateChangedEnabled(false);
			}else{
				Timber.w("onReceive(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).UNKNOWN!!");
			}
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Respond to new connection or disconnections
			final WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
			// A missing info extra stops here, before any listener call.
			if (p2pInfo == null){
				Timber.w("onReceive.peerInfoAvailable - NULL");
				return; 
			}
			// peerInfoAvailable always runs before connectionChangeDetected, so listeners receive
			// the info first.
			mDevListener.peerInfoAvailable(p2pInfo);
			// A non-null group owner address counts as connected; group info is reported only when
			// the group extra is also present.
			if (p2pInfo.groupOwnerAddress != null) {
				mDevListener.connectionChangeDetected(true);
				final WifiP2pGroup p2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
				if (p2pGroup != null){
					mDevListener.groupInfoAvailable(p2pGroup.getOwner(), p2pInfo);
				}else{
					Timber.e("onReceive.groupInfoAvailable is NULL!!!");
				}
			}else{
				Timber.e("DEBUG - Not connected to network!!!!!");
				mDevListener.connectionChangeDetected(false);
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			final WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			mDevListener.thisDeviceChangedAction(new WifiP2pDevice(device));
		}else{
			Timber.w("WARNING.onReceive(action.unknown=%s)", action);
		}
	}
}
