/*
 * Manages Wi-Fi Direct peer discovery, connection, disconnection and group removal on Android
 * through WifiP2pManager. Most public operations store the caller's listener under an operation
 * name and post a message with that name. A handler registered against the main looper in the
 * constructor matches the name and runs the corresponding Impl method with the stored listener.
 * createWifiP2PManager must run first: until it sets the manager and channel, the Impl methods do
 * nothing and never call their listeners. A successful connect request starts a 30-second
 * background timer that reports a timeout to the device listener unless a successful cancelConnect
 * or a newer timer stops it first.
 */
package org.calnolin.scan.library.discovery.wifi.direct;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.discovery.wifi.direct.debug.DumpPeerDetails;

import timber.log.Timber;

// WiFi Direct Connection Manager
public class WiFiDirectP2pMgr
{
  /**
   * Delay in milliseconds before connectToPeerImpl makes its single retry after the first invite
   * fails.
   */
  public static final int MS_RECONNECTION_WAIT = 8000;

  private Context mContext = null;
  private WifiP2pManager mP2pManager = null;
  private WifiP2pManager.Channel mChannel = null;
  private WiFiDirectBroadcastReceiver mBroadcastReceiver = null;
  private WifiP2pDevice mDeviceConnectLast = null;
  /**
   * Holds one listener per operation name. A later save under the same name replaces the earlier
   * one, so two calls made before the first message is handled both report to the latest listener.
   */
  private Hashtable<String, WifiP2pManager.ActionListener> mHtListener = null;
  private IntentFilter mIntentFilter = null;
  private WiFiDevListener mDevListener = null;
  /**
   * Only one timer is referenced at a time; startTimeOut stops the previous one before replacing
   * it.
   */
  private ConnectionTimeOut mConnectionTimeOut = null;

  /**
   * Peer devices are looked up here by MAC address when peerConnect and peerServiceDiscoveryStart
   * messages are handled.
   */
  public DeviceDictionary mDevDictionary = new DeviceDictionary();
  public MsgPostOffice mPostOffice;

  // Constructor

  public WiFiDirectP2pMgr(Context context, WiFiDevListener devListener) {
    mContext = context;
    mHtListener = new Hashtable<>();
    mDevListener = devListener;

    mPostOffice = new MsgPostOffice("p2pMgr");
    mPostOffice.start();

    // Dispatch compares msg.obj with the operation names used by the public methods. Each branch
    // fetches the listener saved under the same name, which is null if no non-null listener was
    // ever saved for it.
    mPostOffice.register(
        Looper.getMainLooper(),
        msg -> {
          if (msg.obj.equals("discoverPeersStart"))
            discoverPeersImpl(getListener("discoverPeersStart"));

          else if (msg.obj.equals("discoverPeersStartDelayed"))
            ;

          else if (msg.obj.equals("peerConnect")) {
            // The MAC posted by connectToPeer is read back from the message data under the key
            // arg1. Whatever mDevDictionary returns for it is the device the connect uses.
            String peerMACBundle = msg.getData().getString("arg1");
            connectToPeerImpl(
                mDevDictionary.getDevice(peerMACBundle), getListener("peerConnect"));
          } else if (msg.obj.equals("peerServiceDiscoveryStart")) {
            String peerMACBundle = msg.getData().getString("arg1");
            startPeerServiceDiscoveryImpl(
                mDevDictionary.getDevice(peerMACBundle),
                getListener("peerServiceDiscoveryStart"));

          } else if (msg.obj.equals("peerDisconnect"))
            disconnectFromPeerImpl(getListener("peerDisconnect"));

          else if (msg.obj.equals("removeGroup"))
            removeGroupImpl(getListener("removeGroup"));

          else if (msg.obj.equals("discoverPeersStop"))
            stopDiscoverPeersImpl(getListener("discoverPeersStop"));

          else {
            // UNKNOWN message !!!!!!
            Timber.e(
                "Unknown - arg1=%d, arg2=%d, obj=%s", msg.arg1, msg.arg2, msg.obj);
          }
        });
  }

  // Save off specific listener based on the apiKey
  private void saveListener(String apiKey, WifiP2pManager.ActionListener listener) {
    // A null listener is not stored, so any listener saved earlier under that name stays and is
    // the one the handled message uses.
    if (listener != null) {
      mHtListener.put(apiKey, listener);
    }
  }

  private WifiP2pManager.ActionListener getListener(String apiKey) {
    // Returns null for a name that never had a listener saved.
    return mHtListener.get(apiKey);
  }

//------------------------------------------------------------------------------------------------
// [START] UTILITY Routines:
//------------------------------------------------------------------------------------------------

  // isConnectedToAnyDevice
  //
  // is a CALNOLIN configured device connected at the moment ...

  public boolean isConnectedToAnyDevice() {
    // True from setCurrentlyConnectedDevice until a cancel, a successful disconnect or group
    // removal, or a new discovery clears the field.
    return null != mDeviceConnectLast;
  }


  // getCurrentlyConnectedMAC
  //
  // return the MAC address of the currently connected Wi-Fi Direct device.
  // If no device is connected, empty string is returned.
  public String getCurrentlyConnectedMAC() {
    return mDeviceConnectLast != null ? mDeviceConnectLast.deviceAddress : "";
  }

  public void setCurrentlyConnectedDevice(WifiP2pDevice devConnect) {
    mDeviceConnectLast = devConnect;
  }

  public void clearCurrentlyConnectedDevice() {
    mDeviceConnectLast = null;
  }

//------------------------------------------------------------------------------------------------
// [END] UTILITY Routines:
//------------------------------------------------------------------------------------------------

  // Cancel a pending connection to a peer
  public void cancelConnectToPeer(final WifiP2pManager.ActionListener listener) {
    // Runs immediately rather than through the post office. The stored device is cleared right
    // after the request is issued, without waiting for its result, so isConnectedToAnyDevice turns
    // false even if the cancel later fails.
    if (mP2pManager != null) {
      cancelConnect(
          new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
              Timber.e("cancelConnectToPeer.onFailure - FAILED!");
              if (listener != null) listener.onFailure(reason);
            }
          });

      mDeviceConnectLast = null;
    } else
      Timber.e(
          "cancelConnectToPeer - Unable to cancel Connect to Peer - devConnectLast = NULL!");
  }

  // sendInviteToPeer
  private void sendInviteToPeer(
      final WifiP2pDevice p2pDevice, final WifiP2pManager.ActionListener listener) {
    mPostOffice.sendPost(new MsgPost("peerSendInvite", 1, 2));

    WifiP2pConfig config = new WifiP2pConfig();

    config.deviceAddress = p2pDevice.deviceAddress;
    config.wps.setup = WpsInfo.PBC;

    // Intent 0 asks the framework to make this device the client and the peer the group owner.
    config.groupOwnerIntent = 0; //  A value from 0-15 - 0 = Force to be a client .
    //
    // Determined by the WpsInfo values from the peer ...

    if (p2pDevice.wpsPbcSupported()) config.wps.setup = WpsInfo.PBC;
    else if (p2pDevice.wpsKeypadSupported()) config.wps.setup = WpsInfo.KEYPAD;
    else if (p2pDevice.wpsDisplaySupported()) config.wps.setup = WpsInfo.DISPLAY;
    else // WPS support FLAGS not configured on peer
    Timber.e("WPS support FLAG not configured!!!");

    // onSuccess here means the framework accepted the request, not that the link is up. The real
    // outcome arrives as broadcasts, so the timeout is started to catch a request that never
    // completes.
    mP2pManager.connect(
        mChannel,
        config,
        new WifiP2pManager.ActionListener() {
          @Override
          public void onSuccess() {
            if (listener != null) {
              listener.onSuccess();
              // The timer starts only when a listener was given; connectToPeerImpl, the only
              // caller, always passes one.
              startTimeOut(p2pDevice);
            }
          }

          @Override
          public void onFailure(int reason) {
            Timber.w("sendInviteToPeer.onFailure - reason=%d!", reason);
            if (listener != null) listener.onFailure(reason);
          }
        });
  }

  // startPeerServiceDiscovery
  public void startPeerServiceDiscovery(
      final WifiP2pDevice device, final WifiP2pManager.ActionListener listener) {
    saveListener("peerServiceDiscoveryStart", listener);
    mPostOffice.sendPost(new MsgPost("peerServiceDiscoveryStart", device.deviceAddress));
  }

  // Peer service discovery

  private void startPeerServiceDiscoveryImpl(
      final WifiP2pDevice device, final WifiP2pManager.ActionListener listener) {
    // WiFi Direct connection is complete ...
    //
    // Collect the IP address assigned to the device (from the Peer external
    // to this application.

    String addrIP;

    // The address is only logged; nothing below depends on whether it was found.
    if ((addrIP = WiFiDevAddr.getAddrIP_WiFiDirect()) != null) {
      Timber.i("startPeerServiceDiscoveryImpl - addrIP='%s'", addrIP);

      //
      // There doesn't appear to be a means to discover the MAC address
      // before a Wi-Fi direct connection is actually made !
    }

    // There is no Wi-Fi Direct API for this at the moment
    DumpPeerDetails.enumNetworkInterfaces();

    // Success is reported after the interface dump, whether or not an address was found.
    if (listener != null) listener.onSuccess();
  }

  // Connect to Peer
  public void connectToPeer(
      final WifiP2pDevice device, final WifiP2pManager.ActionListener listener) {
    saveListener("peerConnect", listener);
    // Only the MAC travels in the message, not the device object.
    mPostOffice.sendPost(new MsgPost("peerConnect", device.deviceAddress));
  }

  private void connectToPeerImpl(
      final WifiP2pDevice p2pDevice, final WifiP2pManager.ActionListener listener) {
    // With no manager yet the request is dropped silently and the listener is never called.
    if (mP2pManager != null) {

      sendInviteToPeer(
          p2pDevice,
          new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
              // -------------------------------------------------------------------------------------------
              // Attempt to retry here ...
              // -------------------------------------------------------------------------------------------

              Timber.w("connectToPeerImp.onFailure - Retry connection BEFORE delay!");

              // The retry is scheduled on the main looper. A first failure waits
              // MS_RECONNECTION_WAIT (8000 ms) and sends one more invite. Only the second
              // failure's reason reaches the caller, so a failing connect is reported after at
              // least 8 s.
              Handler retryHandler = new Handler(Looper.getMainLooper());
              retryHandler.postDelayed(
                  () -> {
                    // Wait 8 seconds and re-attempt connecting ...

                    Timber.w("connectToPeerImpl.onFailure - Retry connection AFTER delay!");

                    sendInviteToPeer(
                        p2pDevice,
                        new WifiP2pManager.ActionListener() {
                          @Override
                          public void onSuccess() {
                            if (listener != null) listener.onSuccess();
                          }

                          @Override
                          public void onFailure(int reason) {
                            Timber.e("connectToPeerImpl.onFailure.Retry - Failed!");

                            if (listener != null) listener.onFailure(reason);
                          }
                        });
                  },
                  MS_RECONNECTION_WAIT);
            }
          });
    }
  }

  // Remove Group
  public void removeGroup(WifiP2pManager.ActionListener listener) {
    saveListener("removeGroup", listener);
    mPostOffice.sendPost(new MsgPost("removeGroup"));
  }

  /**
   * Calling this directly bypasses the saved listener table. The stored device is cleared only
   * when removal succeeds.
   */
  public void removeGroupImpl(final WifiP2pManager.ActionListener listener) {
    if (mP2pManager != null) {
      mP2pManager.removeGroup(
          mChannel,
          new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              mDeviceConnectLast = null;

              if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
              if (listener != null) listener.onFailure(reason);
            }
          });
    }
  }

  // Disconnect from Peer
  public void disconnectFromPeer(WifiP2pManager.ActionListener listener) {
    saveListener("peerDisconnect", listener);
    mPostOffice.sendPost(new MsgPost("peerDisconnect"));
  }

  private void disconnectFromPeerImpl(final WifiP2pManager.ActionListener listener)
  // Disconnect from a peer.
  {
    // Both checks pass only after createWifiP2PManager. Any pending connect is cancelled first,
    // which also stops the connect timer if the cancel succeeds. The group is then removed. The
    // cancel's own result is neither awaited nor reported.
    if (mP2pManager != null && mBroadcastReceiver != null) {
      cancelConnect(null);

      mP2pManager.removeGroup(
          mChannel,
          new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              mDeviceConnectLast = null;
              if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
              Timber.w("disconnectFromPeer.onFailure(%d) - FAILED", reason);

              if (listener != null) listener.onFailure(reason);
            }
          });
    }
  }

  // Stop Peer Discovery
  public void stopDiscoverPeers(WifiP2pManager.ActionListener listener) {
    saveListener("discoverPeersStop", listener);
    mPostOffice.sendPost(new MsgPost("discoverPeersStop"));
  }

  public void stopDiscoverPeersImpl(WifiP2pManager.ActionListener listener) {
    // ----------------------------------------------------------------------------------------------------
    // This will stop an on-going peer discovery in progress ...

    if (mP2pManager != null) mP2pManager.stopPeerDiscovery(mChannel, listener);
  }

  // Discover Peers
  public void discoverPeers(WifiP2pManager.ActionListener listener) {
    // ----------------------------------------------------------------------------------------------------
    // Discover peers that are available for connection.
    //
    // Peers discovered can be fetched by requesting a list of peers with requestPeers(android.net.wifi
    // .p2p.WifiP2pManager.Channel, android.net.wifi.p2p.WifiP2pManager.PeerListListener)

    saveListener("discoverPeersStart", listener);
    mPostOffice.sendPost(new MsgPost("discoverPeersStart"));
  }

  private void discoverPeersImpl(final WifiP2pManager.ActionListener listener) {
    if (mP2pManager != null) {

      // Each discovery starts fresh. The dictionary used for MAC lookups is emptied and the
      // connected device is forgotten before the framework scan begins.
      mDevDictionary.clearPeerTrackingDictionary();

      clearCurrentlyConnectedDevice();

      mP2pManager.discoverPeers(mChannel, listener);
    }
  }

  public void createWifiP2PManager(Context context) {
    // Later calls are ignored once a manager exists. The service and looper come from the
    // argument, but the channel is initialized with the constructor's context.
    if (mP2pManager == null) {
      mP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);

      mChannel =
          mP2pManager.initialize(
              mContext,
              context.getMainLooper(),
              () -> Timber.w(" - The m_WifiP2pManager.initialize onChannelDisconnected!!!!!"));

      // Any connection, group or discovery left from earlier is cancelled with results ignored, so
      // the manager starts from an idle state.
      cancelConnect(null);
      mP2pManager.removeGroup(mChannel, null);
      mP2pManager.stopPeerDiscovery(mChannel, null);

      // Indicates a change in the Wi-Fi Peer-to-Peer status.
      mIntentFilter = new IntentFilter();
      mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

      // Indicates a change in the list of available peers.
      mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

      // Indicates the state of Wi-Fi P2P connectivity has changed.
      mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

      mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

      mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

      // The receiver exists from here on, but it gets intents only after
      // registerBroadcastReceiver.
      mBroadcastReceiver =
          new WiFiDirectBroadcastReceiver(mP2pManager, mChannel, mDevListener);
    }
  }

    public void registerBroadcastReceiver() {
        // Before createWifiP2PManager both fields are null, so registering is a no-op.
        if (mP2pManager != null && mBroadcastReceiver != null) {
            mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

  public void unregisterBroadcastReceiver() {
    if (mP2pManager != null && mBroadcastReceiver != null) {
      // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
      // for example on a second unregister; such failures are only logged.
      try {
        mContext.unregisterReceiver(mBroadcastReceiver);

      } catch (Exception e) {
        Timber.w("%s%s", "Error unregistering receiver, reason: ", e.getMessage());
      }
    }
  }

  private void cancelConnect(final WifiP2pManager.ActionListener listener) {
    // mP2pManager must already be non-null. Each caller either checks it first or calls this right
    // after assigning it.
    mP2pManager.cancelConnect(
        mChannel,
        new WifiP2pManager.ActionListener() {
          @Override
          public void onSuccess() {
            if (listener != null) listener.onSuccess();

            // The timer stops only when the cancel succeeds. After a failed cancel it keeps
            // running and may still report a timeout.
            stopTimeOut();
          }

          @Override
          public void onFailure(int reason) {
            if (listener != null) listener.onFailure(reason);
          }
        });
  }

  private void startTimeOut(WifiP2pDevice device) {
    Timber.d("ConnectionTimeOut start.");

    // Report a connect timeout unless cancelled first.
    stopTimeOut();
    // Each timer owns its own device reference, so a replaced timer that is still winding down
    // cannot report for the new device.
    mConnectionTimeOut = new ConnectionTimeOut(device);
    mConnectionTimeOut.execute();
  }

  public void stopTimeOut() {
    if (mConnectionTimeOut != null) {
      Timber.d("ConnectionTimeOut stop.");

      // The worker thread reads the flag after each 200 ms sleep, so it stops within about one
      // tick. Dropping the reference lets a new timer start without touching this one.
      mConnectionTimeOut.setCancelled(true);
      mConnectionTimeOut = null;
    }
  }

  private class ConnectionTimeOut {
    private static final int TIMEOUT_MILLISECONDS = 30 * 1000; // 30 seconds
    /**
     * Volatile so a flag set on the main thread is seen by the executor thread.
     */
    private volatile boolean isCancelled;
    private WifiP2pDevice mP2pDevice;

    public ConnectionTimeOut(WifiP2pDevice p2pDevice) {
      mP2pDevice = p2pDevice;
    }

    public void setCancelled(boolean cancelled) {
      isCancelled = cancelled;
    }

    protected Object doInBackground() {
      // The countdown is 30000 / 200 = 150 ticks of 200 ms each. An interrupt is logged and the
      // tick still counts, so interrupts shorten the wait rather than extend it.
      int i = TIMEOUT_MILLISECONDS / 200;
      while (i > 0) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          Timber.d("ConnectionTimeOut InterruptedException e : " + e);
        }

        if (isCancelled) {
          break;
        }
        i--;
      }

      return null;
    }

    /**
     * Reached on the main thread only when the full count ran out without a cancel.
     */
    protected void onPostExecute(Object result) {
      Timber.d("ConnectionTimeOut Expired.");
      mDevListener.deviceConnectTimeout(mP2pDevice);
    }

    protected void onCancelled() {
      Timber.d("ConnectionTimeOut Cancelled.");
    }

    public void execute() {
      // Each execute gets its own single-thread executor. Calling shutdown right after lets the
      // one queued task finish, and then the thread ends.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      Handler handler = new Handler(Looper.getMainLooper());

      executor.execute(
          new Runnable() {
            @Override
            public void run() {

              //background task
              Object result = ConnectionTimeOut.this.doInBackground();

              handler.post(
                  new Runnable() {
                    @Override
                    public void run() {

                      // The flag is checked again on the main thread. A cancel that arrives after
                      // the loop ends but before this runs still suppresses the timeout report.
                      if (isCancelled) ConnectionTimeOut.this.onCancelled();
                      else ConnectionTimeOut.this.onPostExecute(result);
                    }
                  });
            }
          });
      executor.shutdown();
    }
  }
}
