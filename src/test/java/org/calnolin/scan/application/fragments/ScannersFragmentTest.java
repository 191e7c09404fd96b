package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.MainActivity;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
public class ScannersFragmentTest
{
    private Application app;

    @Before public void newProcess()
    {
        FreshApp.forget();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi Direct off unless a test turns it on: Robolectric's Wi-Fi Direct channel takes no requests.
        PreferencesUtility.setWifiDirectEnabled(app, false);
    }

    /** The app's start with the agreement accepted and the permissions granted, as those screens leave them. */
    public static HomeActivity startHome()
    {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtility.eulaAccepted(app);
        PreferencesUtility.setFirstAppUpgradeVersion(app, false);
        Shadows.shadowOf(app).grantPermissions(Utils.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent home = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test public void wifiOffPromptOpensTheWifiPanelAndDontShowAgainHolds()
    {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        HomeActivity home = startHome();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScannersFragment);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.enable_wifi_title), prompt.getTitleView().getText().toString());

        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, Shadows.shadowOf(home).getNextStartedActivity().getAction());

        startHome();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** Robolectric's Wi-Fi Direct manager, taking the requests the app makes when it sets Wi-Fi Direct up. */
    @Implements(WifiP2pManager.class)
    public static class WifiP2pShadow extends ShadowWifiP2pManager
    {
        @Implementation protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) { }

        @Implementation protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) { }

        @Implementation protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) { }
    }

    @Config(shadows = WifiP2pShadow.class)
    @Test public void locationOffPromptOpensLocationSettingsAndDontShowAgainHolds()
    {
        PreferencesUtility.setWifiDirectEnabled(app, true);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        HomeActivity home = startHome();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.global_location_dialog_text), prompt.getContentView().getText().toString());

        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(PreferencesUtility.shouldShowDialogWhenGlobalLocationIsOff(app));

        startHome();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
