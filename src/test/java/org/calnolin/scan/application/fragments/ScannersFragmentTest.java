package org.calnolin.scan.application.fragments;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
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
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.P2pManagerShadow;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.DetailFlow;
import org.calnolin.scan.application.activities.FavoriteListActivity;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.MainActivity;
import org.calnolin.scan.application.activities.ScannerDetailActivity;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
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
    private AdvertisedStandIn standIn;

    @Before public void newProcess() throws Exception
    {
        DetailFlow.deviceCallbacks();
        FreshApp.forget();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi Direct off unless a test turns it on: Robolectric's Wi-Fi Direct channel takes no requests.
        PreferencesUtility.setWifiDirectEnabled(app, false);
    }

    @After public void stopScanner() throws Exception
    {
        if (standIn != null)
        {
            standIn.stop();
        }
    }

    /** Home, with the stand-in scanner advertised under this name (one per test: mDNS renames a name seen before) and listed. */
    private HomeActivity homeWithDiscoveredScanner(String name) throws Exception
    {
        standIn = new AdvertisedStandIn(app);
        standIn.advertise(name, standIn.scanner.getUuid(), true);
        HomeActivity home = startHome();
        // Discovery reports the scanner asynchronously, so this polls until the row is laid out.
        waitFor(() -> row(home.findViewById(R.id.scanner_list), name) != null);
        return home;
    }

    /** The home screen startHome started last. */
    public static ActivityController<HomeActivity> homeController;

    /** The app's start with the agreement accepted and the permissions granted, as those screens leave them. */
    public static HomeActivity startHome()
    {
        Application app = RuntimeEnvironment.getApplication();
        // These settings let MainActivity pass over the agreement, upgrade and permission steps
        // and go straight on to the home screen, which the assertion below checks.
        PreferencesUtility.eulaAccepted(app);
        PreferencesUtility.setFirstAppUpgradeVersion(app, false);
        Shadows.shadowOf(app).grantPermissions(Utils.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not launch the next activity itself; the intent MainActivity sent is
        // taken and used to build HomeActivity, so the home screen gets exactly its extras.
        Intent home = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        homeController = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Runs the work the home screen posted during setup, such as its first fragment and any
        // prompt dialog.
        ShadowLooper.idleMainLooper();
        return homeController.get();
    }

    @Test public void discoveredScannerShowsWithStatusAndImageAndPullToRefreshDiscoversAgain() throws Exception
    {
        // The scanner's picture, 40 x 10, where its mDNS representation record points.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded in memory once and served from those bytes on each request.
        ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/scanner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        pictures.start();
        standIn = new AdvertisedStandIn(app);
        EsclScanner scanner = standIn.scanner;
        EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(), "Pictured", scanner.getPort(),
                scanner.getHttpsPort(), scanner.getScanRoot(), scanner.getUuid(), scanner.getMakeAndModel(),
                scanner.manufacturer, scanner.version);
        advertiser.txt.put("representation", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/scanner.png");
        advertiser.start();
        try
        {
            HomeActivity home = startHome();
            RecyclerView list = home.findViewById(R.id.scanner_list);
            waitFor(() -> row(list, "Pictured") != null);
            // The scanner is listed under the discovered section, and its first three shown texts
            // are its name, its make and model, and the idle state.
            assertEquals(home.getString(R.string.section_title_discovered), section(list, "Pictured"));
            assertEquals(Arrays.asList("Pictured", scanner.getMakeAndModel(), home.getString(R.string.state_idle)),
                    texts(row(list, "Pictured")).subList(0, 3));
            // Drawn to fit the 48 dp square: 48 x 12.
            ImageView picture = row(list, "Pictured").findViewById(R.id.scanner_representation_image);
            // Polls until the picture has loaded and been scaled: width 40 to 48 is a factor of
            // 1.2, so the height 10 becomes 12.
            waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 12);

            // SwipeRefreshLayout keeps its refresh listener private, so it is read by reflection
            // and called directly in place of a pull gesture.
            SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.findViewById(R.id.swipe_refresh_layout), "mListener");
            pull.onRefresh();
            assertEquals(home.getString(R.string.updating_scanner_status), ShadowToast.getTextOfLatestToast());
            // The pass it posts empties the list before the scanner is reported again.
            for (int task = 0; task < 100 && list.getAdapter().getItemCount() > 0; task++)
            {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The loop stops after at most 100 tasks, so a list that never empties fails this
            // assertion instead of hanging.
            assertEquals(0, list.getAdapter().getItemCount());
            // Discovery then reports the scanner again and its row returns.
            waitFor(() -> row(list, "Pictured") != null);
        }
        finally
        {
            // Stopped in finally so a failed check does not leave the advertiser or the HTTP
            // server running.
            advertiser.stop();
            pictures.stop(0);
        }
    }

    @Test public void starredScannerMovesToFavoritesAndTheFavoritesListDeletesItAfterConfirmation() throws Exception
    {
        HomeActivity home = homeWithDiscoveredScanner("Starred");
        RecyclerView list = home.findViewById(R.id.scanner_list);
        row(list, "Starred").findViewById(R.id.favorite_check_box).performClick();
        // Starring moves the row under the favorite section; the wait covers the asynchronous
        // update.
        waitFor(() -> home.getString(R.string.section_title_favorite).equals(section(list, "Starred")));

        // The edit favorites menu item starts FavoriteListActivity, built here from the intent the
        // home screen sent.
        Shadows.shadowOf(home).clickMenuItem(R.id.edit_favorite_button);
        Intent favorites = Shadows.shadowOf(home).getNextStartedActivity();
        FavoriteListActivity favoriteList = Robolectric.buildActivity(FavoriteListActivity.class, favorites).setup().get();
        RecyclerView favoriteRows = favoriteList.findViewById(R.id.custom_page_sizes);
        waitFor(() -> texts(favoriteRows).contains("Starred"));
        // Deleting asks for confirmation first; only the positive action removes the favorite,
        // after which the list empties.
        favoriteRows.findViewById(R.id.delete_favorite).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.delete_favorite_description), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> favoriteRows.getAdapter().getItemCount() == 0);
    }

    @Test public void scannerReportedUnderANewNameIsListedUnderIt() throws Exception
    {
        standIn = new AdvertisedStandIn(app);
        EsclScanner scanner = standIn.scanner;
        // Only _uscan (no HTTPS port), so discovery reports the scanner once.
        EsclAdvertiser advertiser = new EsclAdvertiser(InetAddress.getLoopbackAddress(), "Before", scanner.getPort(), 0,
                scanner.getScanRoot(), scanner.getUuid(), scanner.getMakeAndModel(), scanner.manufacturer, scanner.version);
        advertiser.start();
        try
        {
            HomeActivity home = startHome();
            RecyclerView list = home.findViewById(R.id.scanner_list);
            waitFor(() -> row(list, "Before") != null);
            // Simulates a report under a new name for the same UUID: the stored scanner is renamed
            // and handed to the fragment as discovery would hand it.
            Scanner renamed = stored(scanner.getUuid());
            renamed.setName("After");
            ((ScannersFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container)).scannerFoundOrUpdated(renamed, null);
            waitFor(() -> row(list, "After") != null);
            // The existing row is renamed rather than joined by a second one, so nothing is left
            // under the old name.
            assertNull(row(list, "Before"));
        }
        finally
        {
            advertiser.stop();
        }
    }

    @Test public void longPressRemoveDeletesTheScanner() throws Exception
    {
        standIn = new AdvertisedStandIn(app);
        Scanner added = DetailFlow.addScanner(app, standIn.scanner.getPort());
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.scanner_list);
        waitFor(() -> row(list, added.getName()) != null);
        // The long press opens the row's context menu; the removal is delivered straight to the
        // activity as a context menu selection.
        row(list, added.getName()).performLongClick();
        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.remove_scanner_menu));
        ShadowLooper.idleMainLooper();
        // The row is gone once the main looper idles, while the database delete finishes later,
        // hence the poll.
        assertNull(row(list, added.getName()));
        waitFor(() -> stored(added.getId()) == null);
    }

    /** The scanner as stored (the database is not read on the main thread). */
    private Scanner stored(String id)
    {
        try
        {
            // A new single-thread executor per call; get blocks until the lookup finishes, and any
            // failure, an interrupt included, becomes an AssertionError that fails the test.
            return Executors.newSingleThreadExecutor().submit(() -> DatabaseStorage.getInstance(app).find(id)).get();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test public void tapOpensTheScannerDetailScreenWithTheScannersExtras() throws Exception
    {
        HomeActivity home = homeWithDiscoveredScanner("Tapped");
        row(home.findViewById(R.id.scanner_list), "Tapped").performClick();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extras name the scanner by UUID and name. A discovered scanner opened from the list
        // is not manual, not a favorite and not in picker mode, and the defaults of true make each
        // false an actual value.
        assertEquals(standIn.scanner.getUuid(), detail.getStringExtra("org.calnolin.scan.application.SCANNER_ID"));
        assertEquals("Tapped", detail.getStringExtra("org.calnolin.scan.application.SCANNER_NAME"));
        assertFalse(detail.getBooleanExtra("org.calnolin.scan.application.SCANNER_MANUAL", true));
        assertFalse(detail.getBooleanExtra("org.calnolin.scan.application.SCANNER_FAVORITE", true));
        assertFalse(detail.getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", true));
    }

    /** The list's row for the scanner of this name, or null. */
    public static View row(RecyclerView list, String name)
    {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found. Header rows have no device_name and are skipped, and the first match is returned.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView deviceName = list.getChildAt(i).findViewById(R.id.device_name);
            if (deviceName != null && deviceName.getText().toString().equals(name))
            {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The title of the section the scanner of this name is listed under (other scanners on the network may be listed too). */
    public static String section(RecyclerView list, String name)
    {
        String section = null;
        // Children are walked top to bottom, remembering the last header title. For children
        // [header Discovered, row Other, row Pictured], asking for Pictured returns Discovered;
        // the result is null when the name is not listed or no header comes before it.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView title = list.getChildAt(i).findViewById(R.id.section_header_title);
            if (title != null)
            {
                section = title.getText().toString();
            }
            else if (list.getChildAt(i) == row(list, name))
            {
                return section;
            }
        }
        return null;
    }

    /** The texts shown, top to bottom. */
    public static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so hidden branches add nothing. The
        // walk is depth first, parent before children, and any TextView subclass, such as a
        // Button, counts.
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

        // Don't show again is ticked before confirming, and confirming opens the Wi-Fi settings
        // panel.
        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, Shadows.shadowOf(home).getNextStartedActivity().getAction());

        startHome();
        // A second start raises no new dialog, so the latest one is still the first prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test public void wifiTurnedOffAfterTheStartIsPromptedOnTheNextResume()
    {
        HomeActivity home = startHome();
        // Wi-Fi is on by default here, so the start raises no prompt.
        assertNull(ShadowDialog.getLatestDialog());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The check runs again on resume, so pausing and resuming the same home screen shows the
        // prompt.
        homeController.pause().resume();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.enable_wifi_title), prompt.getTitleView().getText().toString());
    }

    @Config(shadows = P2pManagerShadow.class)
    @Test public void locationOffPromptOpensLocationSettingsAndDontShowAgainHolds()
    {
        // Wi-Fi Direct is turned on for this test, with the P2P manager shadow configured, and
        // location is turned off before the start.
        PreferencesUtility.setWifiDirectEnabled(app, true);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        HomeActivity home = startHome();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.global_location_dialog_text), prompt.getContentView().getText().toString());

        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(home).getNextStartedActivity().getAction());
        // Ticking the box clears the preference that allows this dialog, so the next start raises
        // none.
        assertFalse(PreferencesUtility.shouldShowDialogWhenGlobalLocationIsOff(app));

        startHome();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
