/*
 * Keeps a scanner list current by combining network discovery of eSCL and secure eSCL services
 * with optional Wi-Fi Direct peer discovery, saving what it finds to ScannerStorage and reporting
 * it to one ContinuousDiscoveryListener. Network finds arrive through the ScannerDiscoveryListener
 * callbacks, are saved on a worker thread, and then have their status queried with stored
 * credentials before the listener hears of them. Wi-Fi Direct is switched on by
 * updateWiFiDirectSupport, which builds a P2P manager and a local broadcast receiver. New peers
 * become placeholder scanner entries, and a user-started connection runs groupInfoAvailable, then
 * updateScannerState, then addWiFiDirectScannerWithType, which saves the scanner before
 * broadcasting ready-to-connect so that readyToConnectState can find it in storage. The P2P
 * manager, receiver, prompt dialog and listener are shared nullable fields, so the callbacks check
 * them before use.
 */
package org.calnolin.scan.application;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.events.StopDiscoveryEvent;
import org.calnolin.scan.application.fragments.AddScanner;
import org.calnolin.scan.application.fragments.PromptForConnect;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.authentication.FindAuthenticationCredentialsExecutors;
import org.calnolin.scan.library.discovery.DiscoveryHelper;
import org.calnolin.scan.library.discovery.ScannerAutoDiscoveryTask;
import org.calnolin.scan.library.discovery.ScannerProps;
import org.calnolin.scan.library.discovery.wifi.direct.MsgPost;
import org.calnolin.scan.library.discovery.wifi.direct.WiFiDevAddr;
import org.calnolin.scan.library.discovery.wifi.direct.WiFiDevBroadcastReceiver;
import org.calnolin.scan.library.discovery.wifi.direct.WiFiDevListener;
import org.calnolin.scan.library.discovery.wifi.direct.WiFiDevStateListener;
import org.calnolin.scan.library.discovery.wifi.direct.WiFiDirectP2pMgr;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.ScannerStorage;

import timber.log.Timber;

public class ContinuousDiscovery implements ScannerAutoDiscoveryTask.ScannerDiscoveryListener {
    /**
     * Seconds restartDiscovery waits before it restarts peer discovery; it is multiplied by 1000
     * there, giving a 5000 ms delay.
     */
    private static final int DELAY_PEER_DISCOVERY_SECONDS = 5;
    /**
     * Error type codes for errorWiFiDirectConnect. The failure callback in
     * addWiFiDirectScannerWithType passes its own error type into the same switch, so any value
     * outside 0 to 4 gets the generic message.
     */
    private static final int CONNECT_ERROR_TYPE_SSL = 0;
    private static final int CONNECT_ERROR_TYPE_CAPABILITIES = 1;
    private static final int CONNECT_ERROR_TYPE_NO_SERVICE = 2;
    private static final int CONNECT_ERROR_TYPE_TIMEOUT = 3;
    private static final int CONNECT_ERROR_TYPE_REQUEST_FAILURE = 4;
    private final Activity mActivity;
    private final ScannerStorage mScannerStorage;
    private final ScannerAutoDiscoveryTask mAutoDiscoveryTask;
    /**
     * Null while Wi-Fi Direct is off. It is created in addWiFiDirectSupport and cleared in
     * removeWifiDirectSupport, which is why nearly every use checks it first.
     */
    private WiFiDirectP2pMgr m_P2pMgr = null;
    /**
     * Created lazily by navigateToScannerWiFiDirect and set back to null on dismissal, so each
     * dismissal means the next connect builds a fresh dialog.
     */
    private PromptForConnect mPromptForConnect = null;
    /**
     * Updated by the P2P enabled/disabled callback. navigateToScannerWiFiDirect refuses to connect
     * while this is false.
     */
    private boolean mStateWifiDirectActive = false;
    /**
     * Registered with LocalBroadcastManager. The P2P callbacks call its notify methods, and it
     * dispatches back to the WiFiDevStateListener built in addWiFiDirectSupport.
     */
    private WiFiDevBroadcastReceiver mMessageReceiver = null;
    /**
     * May be null at any time after removeListener, so each use is guarded.
     */
    private ContinuousDiscoveryListener mDiscoveryListener;

    /**
     * Builds the discovery task with this object as its listener; no discovery runs until
     * restartDiscovery is called.
     */
    public ContinuousDiscovery(Activity activity, ScannerStorage storage) {
        mActivity = activity;
        mScannerStorage = storage;
        mAutoDiscoveryTask = getAutoDiscoveryInstance();
    }

    public void setListener(ContinuousDiscoveryListener listener) {
        mDiscoveryListener = listener;
    }

    public void removeListener() {
        mDiscoveryListener = null;
    }

    @Override
    public void scannerFound(Scanner scanner) {
        saveScanner(scanner);
    }

    @Override
    public void findAuthenticationCredentials(String scannerId, Action1<Credentials> callback) {
        new FindAuthenticationCredentialsExecutors(mScannerStorage)
                .setFinishedCallback(callback)
                .execute(scannerId);
    }

    @Override
    public void scannerUpdated(Scanner scanner) {
        saveScanner(scanner);
    }

    @Override
    public void scannerRemoved(Scanner scanner) {
        if (mDiscoveryListener != null)
            mDiscoveryListener.scannerRemoved(scanner);
    }

    @Override
    public void scanningFinished(long duration, int scanners) {
        Timber.i("Scanner discovery ended: " + PeriodFormat.getDefault().print(new Period(duration)) +
                ", scanners found: " + scanners);

        Analytics.sendEvent(new StopDiscoveryEvent(scanners, new Duration(duration)));
    }

    /**
     * Stops network discovery and, if Wi-Fi Direct is active, peer discovery as well.
     */
    public void stopDiscovery() {
        mAutoDiscoveryTask.stopDiscovery();

        if (m_P2pMgr != null) {
            m_P2pMgr.stopDiscoverPeers(null);
        }
    }

    /**
     * The order matters. First it drops any P2P connection and stops peer discovery. Next it
     * reloads the stored scanners and starts network discovery. Only after the delay does it reset
     * peer tracking and start peer discovery again.
     */
    public void restartDiscovery() {
        if (m_P2pMgr != null) {
            m_P2pMgr.disconnectFromPeer(null);

            m_P2pMgr.mPostOffice.sendPost(new MsgPost("discoverPeersStop"));
        }

        restartScannerDiscovery();
        mAutoDiscoveryTask.discoverScanners(PreferencesUtility.useAlwaysSecure(mActivity));

        // A Handler created without a Looper binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            // Wi-Fi Direct may have been switched off during the five seconds, so the manager is
            // checked again.
            if (m_P2pMgr == null) return;

            m_P2pMgr.clearCurrentlyConnectedDevice();
            // Emptying the tracking dictionary makes processNewDevices treat each peer as new, so
            // placeholder entries are built and reported again.
            m_P2pMgr.mDevDictionary.clearPeerTrackingDictionary();

            m_P2pMgr.mPostOffice.sendPost(new MsgPost("discoverPeersStart"));

        }, 1000 * DELAY_PEER_DISCOVERY_SECONDS);
    }



    private ScannerAutoDiscoveryTask getAutoDiscoveryInstance() {
        // Both the plain and secure eSCL service types are searched for.
        return new ScannerAutoDiscoveryTask(new ServiceType[]{ServiceType.ESCL, ServiceType.ESCLS}, mActivity, this);
    }

    /**
     * Picks the service type the scanner supports under the "always secure" preference. Scanners
     * with no such type are dropped here, so they are neither saved nor reported. An already
     * selected type is kept. After the save, the status of that one scanner is fetched.
     */
    private void saveScanner(Scanner scanner) {
        ServiceType serviceType = scanner.getSupportedServiceType(PreferencesUtility.useAlwaysSecure(mActivity));
        if (serviceType == null) return;
        if (scanner.getSelectedServiceType() == null)
            scanner.setSelectedServiceType(serviceType);

        new SaveScannerExecutors(mScannerStorage)
                .setFinishedCallback(scanner1 -> retrieveScannersStatus(Collections.singletonList(scanner1)))
                .execute(scanner);
    }

    private void retrieveScannersStatus(List<Scanner> scanners) {
        for (Scanner scanner : scanners) {
            retrieveScannerStatus(scanner);
        }
    }

    private void retrieveScannerStatus(Scanner scanner) {
        // Looks up stored credentials for the scanner, then builds a service client for its
        // selected type and forwards the status it returns to the listener. If creating the
        // service throws, the stack trace is printed and the scanner is not reported.
        new FindAuthenticationCredentialsExecutors(mScannerStorage)
                .setFinishedCallback(credentials -> {
                    try {
                        ScanServiceProvider.createService(scanner, scanner.getSelectedServiceType(), credentials)
                                .getScannerStatus(scannerStatus -> {
                                    if (mDiscoveryListener != null)
                                        mDiscoveryListener.scannerFoundOrUpdated(scanner, scannerStatus);
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .execute(scanner.getId());
    }

    /**
     * Deletes automatically found scanners, reloads the rest, keeps only those whose selected type
     * is valid under the secure preference, and then queries the status of each one on the main
     * thread.
     */
    private void restartScannerDiscovery() {
        new RestartDiscoveryExecutors(mScannerStorage, PreferencesUtility.useAlwaysSecure(mActivity))
                .setFinishedCallback(this::retrieveScannersStatus)
                .execute();
    }

    /**
     * Registers a new local receiver on each call, but creates the P2P manager only if none exists
     * yet. The listeners here relay P2P events to the receiver, and the receiver's state listener
     * drives the connect flow.
     */
    private void addWiFiDirectSupport() {
        mMessageReceiver = new WiFiDevBroadcastReceiver(mActivity, new WiFiDevStateListener() {
            public void deviceInvitedState(String fromDevAddress, String fromDevName) {
                Timber.i("WiFiDevBroadcastReceiver.deviceInvitedState");
            }

            @Override
            public void deviceConnectedState(String fromDevAddress, String fromDevName) {
                Timber.i("WiFiDevBroadcastReceiver.deviceConnectedState");
            }

            @Override
            public void deviceServicesDiscoveredState(String fromDevAddress, String fromDevName) {
                Timber.i("WiFiDevBroadcastReceiver.deviceServicesDiscoveredState");
            }

            @Override
            public void readyToConnectState(String deviceAddress, String fromDevName) {
                Timber.i("WiFiDevBroadcastReceiver.readyToConnectState");
                // A ready signal without an active P2P connection restarts peer discovery instead
                // of completing the connection.
                if (!m_P2pMgr.isConnectedToAnyDevice()) {
                    Timber.w("NOT Connected to any device!");
                    m_P2pMgr.discoverPeers(null);
                    return;
                }

                // adding wait here - so that the database operations can take place outside of the main service notification thread!
                Thread thread = new Thread(() -> {
                    // Polls storage up to 10 times, one second apart, for the scanner saved under
                    // this MAC address. The first hit notifies the listener, dismisses the prompt
                    // and ends the loop. If there is no hit, the thread gives up after about 10
                    // seconds without notifying anyone.
                    for (int jj=0; jj<10; jj++) {
                        Scanner scanner = mScannerStorage.find(deviceAddress);
                        if (scanner != null) {
                            // The listener is copied into a local first, so a removeListener call
                            // on another thread between the check and the call cannot null it.
                            ContinuousDiscoveryListener listener = mDiscoveryListener;
                            if (listener != null)
                                listener.scannerCompletedReady(scanner);
                            dismissPromptForConnectDialog(null);
                            break;
                        } else {
                            Timber.w("No scanner (%s) selected found, waiting!!!", deviceAddress);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop goes on to its next attempt.
                            Timber.e(e, "Error in saving scanner data");
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void deviceDisconnectState(String fromDevAddress) {
                Timber.i("WiFiDevBroadcastReceiver.deviceDisconnectState");
            }

            @Override
            public void deviceSessionCompleteState(final String deviceAddressIn) {
                Timber.i("deviceSessionCompleteState deviceAddress=%s", deviceAddressIn);

                // Ending a session removes the P2P group; success and failure are only logged.
                m_P2pMgr.removeGroup(new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Timber.i("deviceSessionCompleteState.onSuccess.onSuccess.onSuccess");
                    }

                    @Override
                    public void onFailure(int reason) {
                        Timber.w("deviceSessionCompleteState.onFailure");
                    }
                });
            }
        });

        // Registration happens before the early return below, so the receiver is registered even
        // when a manager already exists.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, WiFiDevBroadcastReceiver.getIntentFilter());

        if (m_P2pMgr != null) return;

        m_P2pMgr = new WiFiDirectP2pMgr(mActivity, new WiFiDevListener() {
            @Override
            public void deviceAvailable(WifiP2pDevice dev) {
            }

            @Override
            public void deviceInvited(WifiP2pDevice wifiP2pDevice) {
                // Relays the invitation through the receiver, which calls deviceInvitedState
                // above.
                if (mMessageReceiver != null)
                    mMessageReceiver.notifyDeviceInvited(wifiP2pDevice.deviceAddress, wifiP2pDevice.deviceName);
            }

            @Override
            public void deviceConnected(WifiP2pDevice wifiP2pDevice) {
                // After relaying, it records the device as the current connection (used by
                // isConnectedToAnyDevice and getCurrentlyConnectedMAC) and starts service
                // discovery on it.
                if (mMessageReceiver == null || m_P2pMgr == null) return;
                mMessageReceiver.notifyDeviceConnected(wifiP2pDevice.deviceAddress, wifiP2pDevice.deviceName);

                m_P2pMgr.setCurrentlyConnectedDevice(wifiP2pDevice);
                m_P2pMgr.startPeerServiceDiscovery(wifiP2pDevice, null);
            }

            @Override
            public void peerInfoAvailable(WifiP2pInfo wifiP2pInfo) {

            }

            @Override
            public void deviceFailed(WifiP2pDevice wifiP2pDevice) {
                Timber.w("onCreate().deviceFailed %s/%s", wifiP2pDevice.deviceAddress, wifiP2pDevice.deviceName);
            }

            @Override
            public void deviceUnavailable(WifiP2pDevice wifiP2pDevice) {
                Timber.w("onCreate().deviceUnavailable %s/%s", wifiP2pDevice.deviceAddress, wifiP2pDevice.deviceName);
            }

            @Override
            public void p2pStateChangedEnabled(boolean enabled) {
                // Kept so that navigateToScannerWiFiDirect can refuse connects while P2P is
                // disabled.
                mStateWifiDirectActive = enabled;
            }

            @Override
            public void discoveryStateP2pStateChangedActive(boolean discoveryActive) {
                // Shows a short toast each time peer discovery starts or stops.
                String msg = mActivity.getString(discoveryActive ? R.string.wifi_discovery_started : R.string.wifi_discovery_stopped);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void thisDeviceChangedAction(WifiP2pDevice arg0) {
            }

            @Override
            public void groupInfoAvailable(final WifiP2pDevice grpOwner, final WifiP2pInfo groupInfo) {
                // Acts only while the connect prompt is showing, so a connection started with
                // showPrompt false is not turned into a scanner here.
                if (isPromptForConnectDialog()) {
                    Timber.i("onCreate().groupInfoAvailable - %s", grpOwner.deviceName);
                    Timber.i("onCreate() groupInfoAvailable grpOwner.deviceAddress=%s", grpOwner.deviceAddress);
                    final String addrIP_WiFiDirect = WiFiDevAddr.getAddrIP_WiFiDirect();
                    Timber.i("onCreate() groupInfoAvailable addrIP=%s", addrIP_WiFiDirect);
                    final String addrIP_GO = groupInfo.groupOwnerAddress.getHostAddress();
                    Timber.i("onCreate() groupInfoAvailable addrIP_GO=%s", addrIP_GO);
                    // updateScannerState probes the scanner over the network, so it runs on its
                    // own thread instead of the callback thread.
                    Thread msgHandlerThread = new Thread(() -> {
                        Timber.i("grp devAddr=%s, devName=%s, addrIP_GO=%s!!!", grpOwner.deviceAddress, grpOwner.deviceName, addrIP_GO);
                        updateScannerState(grpOwner.deviceAddress, grpOwner.deviceName, addrIP_GO, addrIP_WiFiDirect);
                    });
                    msgHandlerThread.start();
                    // Once group info has arrived, the manager's connect timeout is stopped.
                    if (m_P2pMgr != null)
                        m_P2pMgr.stopTimeOut();
                }
            }

            @Override
            public void newP2pDevicesDetected(Hashtable<String, WifiP2pDevice> buddyHash) {
                processNewDevices(buddyHash);
            }

            @Override
            public void deviceConnectTimeout(WifiP2pDevice wifiP2pDevice) {
                Timber.w("onCreate().deviceConnectTimeout %s/%s", wifiP2pDevice.deviceAddress, wifiP2pDevice.deviceName);
                // The timeout error is shown through the dismiss action. If the prompt is already
                // gone, dismissPromptForConnectDialog does nothing and no error appears.
                dismissPromptForConnectDialog(() -> errorWiFiDirectConnect(CONNECT_ERROR_TYPE_TIMEOUT));
            }

            @Override
            public void connectionChangeDetected(boolean connected) {

            }
        });

        // The manager is constructed with its listener first and only then set up with the
        // activity.
        m_P2pMgr.createWifiP2PManager(mActivity);
    }

    private void removeWifiDirectSupport() {
        // Stops peer discovery and unregisters the manager's receiver before dropping it, then
        // removes the local receiver as well.
        if (m_P2pMgr != null) {
            m_P2pMgr.stopDiscoverPeers(null);
            m_P2pMgr.unregisterBroadcastReceiver();
        }
        m_P2pMgr = null;

        unregisterLocalReceiver();
    }

    public void unregisterLocalReceiver() {
        // Nulling the field makes the guarded relays in the P2P callbacks skip from then on.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }

    public void notifyDeviceSessionComplete() {
        // Uses the MAC address of the current P2P connection, so the session-complete broadcast
        // reaches deviceSessionCompleteState, which removes the group.
        if (m_P2pMgr != null && m_P2pMgr.isConnectedToAnyDevice()) {
            mMessageReceiver.notifyDeviceSessionComplete(m_P2pMgr.getCurrentlyConnectedMAC());
        } else
            Timber.w("NOT CONNECTED TO WIFI DIRECT DEVICE!");
    }

    public void unregisterBroadcastReceiver() {
        // Keeps the manager alive, so a later updateWiFiDirectSupport only needs to register its
        // receiver again.
        if (m_P2pMgr != null) {
            m_P2pMgr.unregisterBroadcastReceiver();
        }
    }

    public void updateWiFiDirectSupport() {
        // Wi-Fi Direct needs both device support and the user preference. If either is missing,
        // all P2P support is torn down. Otherwise an existing manager is reused, or a new one is
        // built, and its receiver is registered.
        boolean supported = DiscoveryHelper.isWifiDirectSupported(mActivity);
        boolean enabled = PreferencesUtility.isWifiDirectEnabled(mActivity);
        if (supported && enabled) {
            if (m_P2pMgr != null)
                m_P2pMgr.registerBroadcastReceiver();
            else {
                addWiFiDirectSupport();
                m_P2pMgr.registerBroadcastReceiver();
            }
        } else removeWifiDirectSupport();
    }

    /**
     * Turns each peer not yet in the tracking dictionary into a placeholder Wi-Fi Direct scanner,
     * keyed by MAC address, using a fixed secure eSCL connection setting. Peers already marked as
     * discovered are skipped, so repeated callbacks with the same table add nothing.
     */
    private void processNewDevices(Hashtable<String, WifiP2pDevice> buddyHash) {
        if (m_P2pMgr == null) {
            Timber.w("P2P manager was null");
            return;
        }

        Set<String> keys = buddyHash.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String deviceAddress = it.next();
            WifiP2pDevice device = buddyHash.get(deviceAddress);
            if (!m_P2pMgr.mDevDictionary.hasPeerBeenDiscovered(deviceAddress)) {
                // The peer is marked before the scanner is built, so it is not retried on the next
                // callback even if building or saving fails.
                m_P2pMgr.mDevDictionary.indicatePeerHasBeenDiscovered(deviceAddress, device);

                String deviceName = device.deviceName;
                try {
                    HttpUrl url = HttpUrl.parse("https://192.168.223.1:443");
                    ConnectionSetting setting = new ConnectionSetting(url, Collections.emptyList(), "eSCL");
                    Scanner scanner = new Scanner.Builder(deviceAddress, deviceName)
                            .connectionSetting(ServiceType.ESCLS, setting)
                            .selectedServiceType(ServiceType.ESCLS)
                            .manual(false)
                            .wifiDirectConnected(false)
                            .wifiDirectDevice(true)
                            .build();

                    // The listener gets a null status because the peer has not been contacted yet.
                    if (mDiscoveryListener != null)
                        mDiscoveryListener.scannerFoundOrUpdated(scanner, null);
                    // The save runs off the calling thread, so the listener may hear of the
                    // scanner before it is stored.
                    Thread thread = new Thread(() -> mScannerStorage.save(scanner));
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e, "Problem saving scanner!");
                }
            }
        }
    }

    /**
     * Used as the cancel action for both the connect prompt and the failure dialog. It cancels any
     * pending connect, removes the group and disconnects, then tells the listener.
     */
    private void cancelWiFiDirectConnect() {
        if (m_P2pMgr != null) {
            m_P2pMgr.cancelConnectToPeer(null);
            m_P2pMgr.removeGroup(null);
            m_P2pMgr.disconnectFromPeer(null);
        }
        if (mDiscoveryListener != null)
            mDiscoveryListener.scannerCanceledConnect();
    }

    public void disconnectFromPeer() {
        if (m_P2pMgr != null) {
            m_P2pMgr.disconnectFromPeer(null);
        }
    }

    /**
     * Only the SSL case has its own message; the other known types share the generic
     * connection-failed text, and unknown types get a literal string.
     */
    private void errorWiFiDirectConnect(int connectErrorType) {
        if (mActivity == null)
            return;

        final String msg;

        switch (connectErrorType) {
            case CONNECT_ERROR_TYPE_SSL:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_SSL");
                msg = mActivity.getString(R.string.scanner_adding_only_secure_allowed);
                break;

            case CONNECT_ERROR_TYPE_CAPABILITIES:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_CAPABILITIES");
                msg = mActivity.getString(R.string.connection_failed);
                break;

            case CONNECT_ERROR_TYPE_NO_SERVICE:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_NO_SERVICE");
                msg = mActivity.getString(R.string.connection_failed);
                break;

            case CONNECT_ERROR_TYPE_TIMEOUT:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_TIMEOUT");
                msg = mActivity.getString(R.string.connection_failed);
                break;

            case CONNECT_ERROR_TYPE_REQUEST_FAILURE:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_REQUEST_FAILURE");
                msg = mActivity.getString(R.string.connection_failed);
                break;

            default:
                Timber.e("errorWiFiDirectConnect.CONNECT_ERROR_TYPE_UNNKOWN");
                msg = "Exception error.";
                break;
        }
        // Posting to the main Looper lets this be called from any thread. The dialog is shown only
        // if the activity has window focus 200 ms later; otherwise nothing is shown.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mActivity.hasWindowFocus()) {
                DialogUtilities.showFailedConnectDialog(mActivity, msg, this::cancelWiFiDirectConnect);
            }
        }, 200);
    }

    /**
     * The action runs only through the dialog's dismiss, so with no prompt open the action is
     * never called.
     */
    private void dismissPromptForConnectDialog(Action0 action) {
        if (mPromptForConnect != null) {
            mPromptForConnect.dismiss(action);
            mPromptForConnect = null;
        }
    }

    private boolean isPromptForConnectDialog() {
        if (mPromptForConnect != null)
            return mPromptForConnect.isShowing();

        return false;
    }

    /**
     * The delete runs on its own thread and the caller does not wait for it; the sleep only delays
     * the end of that thread.
     */
    private void removeScannerIfExists(String scannerID) {
        Scanner scannerExists = mScannerStorage.find(scannerID);
        if (scannerExists != null) {
            Thread thread = new Thread(() -> {
                mScannerStorage.delete(scannerID);
                try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();
                    Timber.e(e.toString());}
            });
            thread.start();
        }
    }

    private void updateScannerState(final String deviceAddr, final String deviceName, final String addrIP, final String addrIP_WiFiDir) {
        // Probes the group owner's address to learn the scanner's connection settings before
        // anything is stored.
        ScannerProps scannerProps = new ScannerProps(addrIP);
        boolean validScanner = scannerProps.discoverScannerProps(addrIP_WiFiDir);
        if (validScanner)
            Timber.i("updateScannerState.scannerProps.discoverScannerProps.SUCCESS");
        else {
            Timber.e("TODO - Need to signal failure!!!");
            scannerProps.setDummyData();
        }

        // Any existing entry for this MAC address, including the placeholder from
        // processNewDevices, is deleted before the scanner is added again.
        removeScannerIfExists(deviceAddr);
        final boolean useAlwaysSecure = PreferencesUtility.useAlwaysSecure(mActivity);
        Timber.i("updateScannerState - useAlwaysSecure='%b'", useAlwaysSecure);

        final boolean isESCLS;
        // For example, if always-secure is on, isESCLS is true and useFallback is false, so only
        // one secure attempt is made. If it is off and both HTTPS and HTTP settings were found, a
        // secure attempt comes first, with a plain retry on failure. If it is off and no HTTPS
        // setting was found, only a plain attempt is made.
        isESCLS = useAlwaysSecure || scannerProps.getConnectionSettingHTTPS() != null;
        // Falls back to plain eSCL only when secure use isn't enforced and an HTTP setting exists
        final boolean useFallback = isESCLS && !useAlwaysSecure && scannerProps.getConnectionSettingHTTP() != null;
        addWiFiDirectScannerWithType(deviceAddr, deviceName, scannerProps, isESCLS, useFallback);
    }

    /**
     * On success, the scanner takes the MAC address as its id, so readyToConnectState can find it
     * in storage under deviceAddress. The HTTPS setting is applied only on a secure attempt, and
     * the HTTP setting whenever it was found.
     */
    private void addWiFiDirectScannerWithType(String deviceAddr, String deviceName, ScannerProps scannerProps,
                                              boolean secure, boolean fallback) {
        ServiceType serviceType = secure ? ServiceType.ESCLS : ServiceType.ESCL;
        AddScanner.addWiFiDirectScannerWithType(scannerProps, deviceName, serviceType,
                scanner -> {
                    Timber.i("%s.addWiFiDirectScannerWithType SUCCESS!!!",deviceAddr);

                    scanner.getScannerInformation().setScannerId(deviceAddr);
                    scanner.indicateWiFiDirectConnectedState(true);
                    scanner.setId(deviceAddr);
                    scanner.indicateWiFiDirectConnectedState(true);

                    if (serviceType == ServiceType.ESCLS && scannerProps.getConnectionSettingHTTPS() != null) {
                        scanner.setConnectionSetting(ServiceType.ESCLS, scannerProps.getConnectionSettingHTTPS());
                    }

                    if (scannerProps.getConnectionSettingHTTP() != null) {
                        scanner.setConnectionSetting(ServiceType.ESCL, scannerProps.getConnectionSettingHTTP());
                    }
                    // A scanner with no connection settings is dropped without a save, a
                    // notification or a dismissal of the prompt.
                    if (!scanner.hasConnectionSettings()) {
                        return;
                    }
                    // The status is built locally instead of queried: idle, empty feeder, and the
                    // version from the probe.
                    ScannerStatus scannerStatus = new ScannerStatus();
                    scannerStatus.setAdfState(ScannerStatus.AdfState.EMPTY);
                    scannerStatus.setVersion(Version.fromString(scannerProps.getVersionScanner()));
                    scannerStatus.setScannerState(ScannerState.IDLE);
                    // UI - update scanner information!
                    if (mDiscoveryListener != null) {
                        mDiscoveryListener.scannerFoundOrUpdated(scanner, scannerStatus);
                        // Save the scanner for connection
                        // Notify the device of completion (must be after the save, so it can access the scanner in the database!
                        Thread thread = new Thread(() -> {
                            mScannerStorage.save(scanner);
                            mMessageReceiver.notifyReadyToConnect(deviceAddr, deviceName);
                        });
                        thread.start();
                    } else {
                        dismissPromptForConnectDialog(null);
                    }
                }, (scanner, errorType) -> {
                    if (fallback) {
                        Timber.d("retry - (%s/%s)", deviceAddr, deviceName);
                        // The retry passes false for both flags, so it is plain eSCL with no
                        // further fallback, which gives at most two attempts.
                        addWiFiDirectScannerWithType(deviceAddr, deviceName, scannerProps, false, false);
                    } else {
                        Timber.e("addWiFiDirectScannerWithType failed - (%s/%s), errorType : %d",deviceAddr, deviceName,errorType);
                        // The error type from the add attempt goes to errorWiFiDirectConnect after
                        // the prompt closes.
                        dismissPromptForConnectDialog(() -> {errorWiFiDirectConnect(errorType);});
                    }
                });
    }

    /**
     * Starts a P2P connection to a listed Wi-Fi Direct scanner. Progress after the request comes
     * back through deviceConnected and groupInfoAvailable, not through the success callback here.
     */
    public void navigateToScannerWiFiDirect(Scanner scanner, boolean showPrompt) {
        if (m_P2pMgr == null) {
            Timber.w("P2P manager was null");
            return;
        }

        String deviceAddress = scanner.getId();
        String deviceMACAddr = m_P2pMgr.getCurrentlyConnectedMAC();
        // An empty MAC address means no current connection, so nothing needs to be marked as
        // disconnected.
        if (deviceMACAddr.length() > 0) {
            // forget the connected state as the connect is not yet complete!!!
            Thread thread = new Thread(() -> {
                // The previously connected scanner's stored record is switched to not connected,
                // on a background thread.
                Scanner remoteScanner = mScannerStorage.find(deviceMACAddr);
                if (remoteScanner != null) {
                    remoteScanner.indicateWiFiDirectConnectedState(false);
                    mScannerStorage.save(remoteScanner);
                }
            });
            thread.start();
        }

        if (!mStateWifiDirectActive) {
            Timber.e("onListItemInteraction.WifiDirect is not enabled!");
            Toast.makeText(mActivity, mActivity.getString(R.string.wifi_direct_not_enabled), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPromptForConnect == null) {
            mPromptForConnect = new PromptForConnect(mActivity);
        }
        // The prompt is shown only when the caller asks for it and it is not already visible.
        // groupInfoAvailable depends on it being visible.
        if (showPrompt && !mPromptForConnect.isShowing()) {
            mPromptForConnect.show(this::cancelWiFiDirectConnect);
        }

        // The device is looked up in the tracking dictionary that processNewDevices fills, keyed
        // by the scanner id, which is the MAC address.
        WifiP2pDevice device = m_P2pMgr.mDevDictionary.getDevice(deviceAddress);
        if (device != null) {
            m_P2pMgr.connectToPeer(device, new WifiP2pManager.ActionListener() {
                // connect action successful
                @Override
                public void onSuccess() {
                }

                // connect action failure
                @Override
                public void onFailure(int reason) {
                    // If the connect request itself fails, the prompt is closed and the
                    // request-failure error is shown.
                    dismissPromptForConnectDialog(() -> {errorWiFiDirectConnect(CONNECT_ERROR_TYPE_REQUEST_FAILURE);});
                }
            });
        } else {
            // An unknown device is only logged.
            Timber.e("onListItemInteraction.NOT-CONNECTED-TO_ANY-DEVICE - unable to find selected device!");
        }
    }

    /**
     * Receives scanner changes on the UI side; the status passed to scannerFoundOrUpdated is null
     * for placeholder Wi-Fi Direct entries.
     */
    public interface ContinuousDiscoveryListener {
        void scannerFoundOrUpdated(Scanner scanner, ScannerStatus scannerStatus);

        void scannerCanceledConnect();

        void scannerRemoved(Scanner scanner);

        void scannerCompletedReady(Scanner scanner);
    }

    /**
     * Runs the storage work on a single-thread executor and delivers the result on the main
     * thread. The executor is shut down right after the task is submitted, so its thread ends once
     * that one task finishes.
     */
    private static class RestartDiscoveryExecutors {
        private final boolean mAlwaysSecure;
        private final ScannerStorage mScannerStorage;
        private Action1<List<Scanner>> mFinishedCallback;

        private RestartDiscoveryExecutors(ScannerStorage storage, boolean alwaysSecure) {
            mAlwaysSecure = alwaysSecure;
            mScannerStorage = storage;
        }

        private RestartDiscoveryExecutors setFinishedCallback(Action1<List<Scanner>> callback) {
            mFinishedCallback = callback;
            return this;
        }

        protected List<Scanner> doInBackground(Void... voids) {
            // Automatically found entries are deleted before reading, so the list holds only the
            // scanners that remain.
            mScannerStorage.deleteAutomaticallyFound();
            return mScannerStorage.retrieveAll();
        }

        protected void onPostExecute(List<Scanner> scanners) {
            // Only scanners with a valid selected service type should be considered
            scanners = Stream.of(scanners).filter(scanner -> scanner.isSelectedServiceTypeValid(mAlwaysSecure)).collect(Collectors.toList());
            if (mFinishedCallback != null)
                mFinishedCallback.call(scanners);
        }

        public void execute(Void... voids) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Scanner> scanners = doInBackground(voids);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(scanners);
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Saves or merges one scanner off the main thread and hands the result to the callback on the
     * main thread, using the same executor pattern as RestartDiscoveryExecutors.
     */
    private static class SaveScannerExecutors {
        private final ScannerStorage mScannerStorage;
        private Action1<Scanner> mScannerSaved;

        private SaveScannerExecutors(ScannerStorage scannerStorage) {
            mScannerStorage = scannerStorage;
        }

        private SaveScannerExecutors setFinishedCallback(Action1<Scanner> callback) {
            mScannerSaved = callback;
            return this;
        }

        /**
         * Only the first argument is used. An existing automatic record is replaced by the found
         * scanner. A manual record keeps its id, name and manual flag, and takes the other listed
         * properties from the found scanner. A scanner not yet stored is saved. The incoming
         * scanner is what gets returned, even when a manual record was rebuilt.
         */
        protected Scanner doInBackground(Scanner... scanners) {
            Scanner scanner = scanners[0];
            Scanner savedScanner = mScannerStorage.find(scanner.getId());
            if (savedScanner != null) {
                // A manual scanner keeps its id, name and manual flag; the other properties are taken from the found scanner
                if (!savedScanner.isManual())
                    mScannerStorage.update(scanner);
                else {
                    Scanner manualScanner = new Scanner.Builder(savedScanner.getId(), savedScanner.getName())
                            .version(scanner.getProtocolVersion())
                            .calnolinCertifiedScan(scanner.getCalnolinCertifiedScan())
                            .manufacturer(scanner.getManufacturer())
                            .selectedServiceType(scanner.getSelectedServiceType())
                            .connectionSettings(scanner.getConnectionSettings())
                            .scannerInformation(scanner.getScannerInformation())
                            .makeAndModel(scanner.getMakeAndModel())
                            .favoriteIndex(scanner.getFavoriteIndex())
                            .manual(true)
                            .build();

                    mScannerStorage.update(manualScanner);
                }
            } else mScannerStorage.save(scanner);

            return scanner;
        }

        protected void onPostExecute(Scanner scanner) {
            if (mScannerSaved != null)
                mScannerSaved.call(scanner);
        }

        /**
         * The single-thread executor is shut down after one task, and the callback is posted to
         * the main Looper.
         */
        public void execute(Scanner... scanners) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Scanner scanner = doInBackground(scanners);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(scanner);
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }
}
