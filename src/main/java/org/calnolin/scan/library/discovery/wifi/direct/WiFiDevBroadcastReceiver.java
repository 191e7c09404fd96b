/*
 * Relays device state changes between parts of the app through LocalBroadcastManager, so the
 * intents stay inside this process. The notify methods put the peer's MAC and name into an intent
 * carrying the state's action and broadcast it. An instance registered with getIntentFilter
 * receives those intents in onReceive and calls the matching WiFiDevStateListener method. Sender
 * and receiver agree only on the action strings and the "deviceAddress" and "deviceName" extra
 * keys, so those must stay in step.
 */
package org.calnolin.scan.library.discovery.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import timber.log.Timber;

/*
 * Defines a broadcast receiver that is used by this App to communicate state changes in devices.
 * This broadcast receiver is local and not sent out to all. it's only for use for the App.
 */
public class WiFiDevBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Receives the callbacks made from onReceive; not used when sending.
	 */
	private WiFiDevStateListener mDevState;
	/**
	 * Used only to look up the LocalBroadcastManager instance for sending.
	 */
	private Context mContext;

	public static final String DEVICE_CONNECTED = "deviceConnectedState";
	public static final String DEVICE_DISCONNECTED = "deviceDisconnected";
	public static final String DEVICE_INVITED = "deviceInvitedState";
	public static final String DEVICE_SERVICES_DISCOVERED = "deviceServicesDiscoveredState";
	public static final String DEVICE_SESSION_COMPLETE = "deviceSessionCompleteState";
	public static final String READY_TO_CONNECT = "readyToConnectState";

	public WiFiDevBroadcastReceiver(final Context context,
									final WiFiDevStateListener devState) {
		mContext = context;
		mDevState = devState;
	}

	/**
	 * Lists every action that onReceive handles; an action left out here never reaches this
	 * receiver.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DEVICE_INVITED);
		intentFilter.addAction(DEVICE_CONNECTED);
		intentFilter.addAction(READY_TO_CONNECT);
		intentFilter.addAction(DEVICE_DISCONNECTED);
		intentFilter.addAction(DEVICE_SESSION_COMPLETE);
		intentFilter.addAction(DEVICE_SERVICES_DISCOVERED);
		return intentFilter;
	}

	public void notifyDeviceInvited(final String addresss, final String deviceName) {
		sendMsgToDeviceBroadcast(new Intent(DEVICE_INVITED), addresss, deviceName);
	}
	public void notifyDeviceConnected(final String addresss, final String deviceName) {
		sendMsgToDeviceBroadcast(new Intent(DEVICE_CONNECTED), addresss, deviceName);
	}
	public void notifyDeviceServicesDiscovered(final String addresss, final String deviceName) {
		sendMsgToDeviceBroadcast(new Intent(DEVICE_SERVICES_DISCOVERED), addresss, deviceName);
	}
	public void notifyReadyToConnect(final String addresss, final String deviceName) {
		sendMsgToDeviceBroadcast(new Intent(READY_TO_CONNECT), addresss, deviceName);
	}
	/**
	 * Session completion carries "n/a" as the name because the receiving side reads only the
	 * address for this action.
	 */
	public void notifyDeviceSessionComplete(final String address) {
		sendMsgToDeviceBroadcast(new Intent(DEVICE_SESSION_COMPLETE), address, "n/a");
	}
	
	private void sendMsgToDeviceBroadcast(final Intent intent,
										  final String devMAC,
										  final String deviceName) {
		intent.putExtra("deviceAddress", devMAC);
		intent.putExtra("deviceName", deviceName);
		// Delivery is asynchronous: the listener runs later on the main thread, not inside this
		// call.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final String devMAC;
		final String devName;
		
		if (action.equals(DEVICE_INVITED)) {
			devMAC = intent.getStringExtra("deviceAddress");
			devName = intent.getStringExtra("deviceName");
			mDevState.deviceInvitedState(devMAC, devName);
		} else if (action.equals(DEVICE_CONNECTED)) {
			devMAC = intent.getStringExtra("deviceAddress");
			devName = intent.getStringExtra("deviceName");
			mDevState.deviceConnectedState(devMAC, devName);
		} else if (action.equals(READY_TO_CONNECT)) {
			devMAC = intent.getStringExtra("deviceAddress");
			devName = intent.getStringExtra("deviceName");
			mDevState.readyToConnectState(devMAC, devName);
		} else if (action.equals(DEVICE_SERVICES_DISCOVERED)) {
			devMAC = intent.getStringExtra("deviceAddress");
			devName = intent.getStringExtra("deviceName");
			mDevState.deviceServicesDiscoveredState(devMAC, devName);
		} else if (action.equals(DEVICE_DISCONNECTED)) {
			// Disconnect and session complete pass only the address to the listener; any name
			// extra is ignored.
			devMAC = intent.getStringExtra("deviceAddress");
			mDevState.deviceDisconnectState(devMAC);
		} else if (action.equals(DEVICE_SESSION_COMPLETE)) {
			devMAC = intent.getStringExtra("deviceAddress");
			mDevState.deviceSessionCompleteState(devMAC);
		} else {
			// Other actions arrive here only if the receiver was registered with a wider filter
			// than getIntentFilter.
			Timber.e("Unknown Action.Unknown Action.Unknown Action!!! - " + action);
		}
	}
}
