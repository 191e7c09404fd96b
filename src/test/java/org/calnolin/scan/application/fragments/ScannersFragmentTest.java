package org.calnolin.scan.application.fragments;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.P2pManagerShadow;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.DetailFlow;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.MainActivity;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.EsclAdvertiser;
import standin.EsclScanner;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ScannersFragmentTest
{
    private Application app;

    @Before public void newProcess() throws Exception
    {
        DetailFlow.deviceCallbacks();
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

    @Test public void discoveredScannerShowsWithStatusAndImageAndPullToRefreshDiscoversAgain() throws Exception
    {
        // The scanner's picture, 40 x 10, where its mDNS representation record points.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/scanner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        pictures.start();
        AdvertisedStandIn standIn = new AdvertisedStandIn(app);
        EsclScanner scanner = standIn.scanner;
        EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(), "Stand-in", scanner.getPort(),
                scanner.getHttpsPort(), scanner.getScanRoot(), scanner.getUuid(), scanner.getMakeAndModel(),
                scanner.manufacturer, scanner.version);
        advertiser.txt.put("representation", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/scanner.png");
        advertiser.start();
        try
        {
            HomeActivity home = startHome();
            RecyclerView list = home.findViewById(R.id.scanner_list);
            waitFor(() -> texts(list).contains("Stand-in"));
            assertEquals(Arrays.asList(home.getString(R.string.section_title_discovered), "Stand-in", scanner.getMakeAndModel(),
                    home.getString(R.string.state_idle)), texts(list).subList(0, 4));
            // Drawn to fit the 48 dp square: 48 x 12.
            ImageView picture = list.findViewById(R.id.scanner_representation_image);
            waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 12);

            SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.findViewById(R.id.swipe_refresh_layout), "mListener");
            pull.onRefresh();
            ShadowLooper.idleMainLooper();
            assertEquals(home.getString(R.string.updating_scanner_status), ShadowToast.getTextOfLatestToast());
            assertFalse(texts(list).contains("Stand-in"));
            waitFor(() -> texts(list).contains("Stand-in"));
        }
        finally
        {
            advertiser.stop();
            standIn.stop();
            pictures.stop(0);
        }
    }

    /** The texts shown in the list, top to bottom. */
    public static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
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

    @Config(shadows = P2pManagerShadow.class)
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
