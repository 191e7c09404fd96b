/*
 * Tests adding a scanner by address through AddDeviceActivity, with an AdvertisedStandIn answering
 * on loopback. The add helper opens the activity from a new home screen, either by the menu item
 * or by the bottom button. It types the address and the name Office, presses Done and waits for a
 * toast, which each assertion then reads. One test adds by host and port without a scheme, finds
 * the row under the added section and has a second add refused as a duplicate. The other checks
 * that text which is not an address is refused, and that the secure-only preference refuses an
 * explicit http URL and a plain port.
 */
package org.calnolin.scan.application.activities;

import static org.calnolin.scan.library.discovery.AdvertisedStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.ScannersFragmentTest;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric loads the retrofit2 package through its instrumenting class loader for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class AddDeviceActivityTest
{
    private Application app;
    private AdvertisedStandIn standIn;

    @Before public void newProcess() throws Exception
    {
        DetailFlow.deviceCallbacks();
        FreshApp.forget();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi Direct is switched off after forget cleared the cached preferences, so the setting
        // applies to this test's preferences.
        PreferencesUtility.setWifiDirectEnabled(app, false);
        standIn = new AdvertisedStandIn(app);
    }

    @After public void stopScanner() throws Exception
    {
        standIn.stop();
    }

    /** From home (the menu item or the bottom button) to AddDeviceActivity, the address and name typed, then Done. */
    private AddDeviceActivity add(boolean fromMenu, String address) throws Exception
    {
        HomeActivity home = ScannersFragmentTest.startHome();
        if (fromMenu)
        {
            Shadows.shadowOf(home).clickMenuItem(R.id.add_scanner_button);
        }
        else
        {
            home.findViewById(R.id.bottom_button).performClick();
        }
        // The intent from the click is passed to the builder, so the activity receives whatever
        // extras home put in it.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.scanner_ip)).setText(address);
        ((EditText) activity.findViewById(R.id.scanner_name)).setText("Office");
        // The toast record is cleared, so the wait sees only the toast from this Done press;
        // without this, a second add would return at once with the previous toast.
        ShadowToast.reset();
        Shadows.shadowOf(activity).clickMenuItem(R.id.done_action);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test public void addsByAddressTryingEsclsThenEsclAndRefusesADuplicate() throws Exception
    {
        // No scheme: eSCLS is tried first, and the plain HTTP port then answers eSCL.
        String address = "127.0.0.1:" + standIn.scanner.getPort();
        Activity activity = add(true, address);
        assertEquals(app.getString(R.string.scanner_added), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A new home screen is started so the list is loaded after the scanner was saved.
        RecyclerView list = ScannersFragmentTest.startHome().findViewById(R.id.scanner_list);
        waitFor(() -> ScannersFragmentTest.row(list, "Office") != null);
        assertEquals(app.getString(R.string.section_title_added), ScannersFragmentTest.section(list, "Office"));

        // The same address is added again through the bottom button, so both entry points are
        // covered and the second add must be reported as existing.
        add(false, address);
        assertEquals(app.getString(R.string.scanner_adding_scanner_does_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test public void wrongAddressAndPlainScannersUnderSecureOnlyAreRefused() throws Exception
    {
        AddDeviceActivity activity = add(false, "not a scanner");
        assertEquals(app.getString(R.string.scanner_adding_wrong_url), ShadowToast.getTextOfLatestToast());
        // After a refusal the form is visible, so the user can correct the address.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_wrapper).getVisibility());

        // commit writes synchronously, so the preference is set before the next add reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.calnolin_preference_key__secure_only), true).commit();
        // An explicit http scheme is refused outright under secure-only.
        add(false, "http://127.0.0.1:" + standIn.scanner.getPort());
        assertEquals(app.getString(R.string.scanner_adding_only_secure_allowed), ShadowToast.getTextOfLatestToast());
        // eSCLS fails on the plain port and eSCL is not tried.
        add(false, "127.0.0.1:" + standIn.scanner.getPort());
        // Without a scheme, eSCLS is tried on the plain HTTP port and fails; under secure-only,
        // eSCL is not tried, so a general error is shown.
        assertEquals(app.getString(R.string.adding_scanner_error), ShadowToast.getTextOfLatestToast());
    }
}
