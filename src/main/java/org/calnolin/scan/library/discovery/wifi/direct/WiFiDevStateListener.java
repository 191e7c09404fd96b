package org.calnolin.scan.library.discovery.wifi.direct;

/** This interface is used to communicate from WiFiDevBroadcastReceiver
 * the local device state changes to the interested class/fragment.
 */
public interface WiFiDevStateListener {

	/**
	 * Called when a peer has been invited.
     * @param devMAC The device MAC for this peer.
     * @param deviceName The Peer name.
	 */
	void deviceInvitedState(final String devMAC, final String deviceName);

    /**
     * Called when a peer has been disconnected.
     * @param devMAC The device MAC for this peer.
	 */
	void deviceDisconnectState(final String devMAC);

    /**
     * Called when a peer has been connected.
	 * @param devMAC The device MAC for this newly connected peer.
	 * @param deviceName The name of the client device.
	 */
	void deviceConnectedState(final String devMAC, final String deviceName);

    /**
     * For calling peer for UI to show that service discovery was successful.
     * @param devMAC The device MAC for this newly connected peer.
     * @param deviceName The name of the client device.
     */
	void deviceServicesDiscoveredState(final String devMAC, final String deviceName);

    /**
     * Called when a peer is ready to connect.
     */
	void readyToConnectState(final String devMAC, final String deviceName);
	
	/**
	 * Receives only the MAC address. The "n/a" name sent with this action is dropped.
	 */
	void deviceSessionCompleteState(final String devMAC);
}
