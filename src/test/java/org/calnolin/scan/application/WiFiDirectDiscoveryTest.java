/*
 * Drives HomeActivity through the whole Wi-Fi Direct path using broadcasts the test sends itself.
 * A P2P-enabled broadcast and a peers broadcast make the peer appear as a list row. Clicking it
 * shows a dialog and issues a connect, which P2pManagerShadow records. The peer is then re-sent as
 * connected, and a connection broadcast carries a formed group owned by that peer. The test
 * expects ScannerDetailActivity to start for the peer's address, and a saved scanner whose eSCL
 * port and make and model come from the AdvertisedStandIn's advertisement.
 */
package org.calnolin.scan.application;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.activities.DetailFlow;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.ScannerDetailActivity;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host has no Wi-Fi P2P: the test sends the broadcasts the system would send (P2P enabled,
 * the peers, the peer connected, the group formed with the scanner as owner on loopback). The
 * scanner's own lookup (ScannerProps) then finds the stand-in's mDNS advertisement on loopback,
 * as the host has no p2p interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pManagerShadow.class)
public class WiFiDirectDiscoveryTest {

    private AdvertisedStandIn standIn;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshApp.forget();
        // The activity is built only after forget, so it opens a new database and reads fresh
        // preferences.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        standIn = new AdvertisedStandIn(activity);
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
        FreshApp.forget();
    }

    @Test
    public void scannerPeerIsListedConnectedAddedAndOpened() throws Exception {
        // The advertisement is published before any broadcast, so it is already present when the
        // lookup starts after the group forms.
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);
        final WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.deviceName = "Stand-in P2P";
        peer.primaryDeviceType = "3-0050F204-2";
        // The peer starts as AVAILABLE and is re-sent as CONNECTED once the connect has been
        // requested.
        peer.status = WifiP2pDevice.AVAILABLE;

        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        sendPeers(peer);
        final RecyclerView list = activity.findViewById(R.id.scanner_list);
        // Rows appear asynchronously; DetailFlow.row returns null until the list shows a row with
        // this text.
        waitFor(() -> DetailFlow.row(list, peer.deviceName) != null);

        DetailFlow.row(list, peer.deviceName).performClick();
        // The click's posted work runs here, including the dialog, the connect call and the
        // shadow's onSuccess, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first recorded connect must target the clicked peer's device address.
        assertEquals(peer.deviceAddress, P2pManagerShadow.connects.get(0).deviceAddress);

        peer.status = WifiP2pDevice.CONNECTED;
        sendPeers(peer);
        final WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        final WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(peer);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
        // peek leaves the intent in place, so it can be read again on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        final Intent detail = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ScannerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The scanner id passed to the detail screen is the P2P device address, not the advertised
        // UUID.
        assertEquals(peer.deviceAddress, detail.getStringExtra("org.calnolin.scan.application.SCANNER_ID"));
        final Scanner saved = Executors.newSingleThreadExecutor()
                .submit(() -> DatabaseStorage.getInstance(null).find(peer.deviceAddress)).get();
        // Matching the advertised port shows the eSCL URL was built from the mDNS lookup; the P2P
        // info only gave a loopback group owner address.
        assertEquals(standIn.scanner.getPort(), saved.getConnectionSetting(ServiceType.ESCL).getUrl().port());
        assertEquals(standIn.scanner.getMakeAndModel(), saved.getMakeAndModel());
    }

    private void sendPeers(WifiP2pDevice peer) {
        // WifiP2pDeviceList takes an ArrayList, so the singleton list is copied. The peer is
        // copied too, so each broadcast carries the status it had when it was sent.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_P2P_DEVICE_LIST,
                new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(new WifiP2pDevice(peer))))));
        // Idling delivers the broadcast to its receivers before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
