package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.ScannersFragmentTest;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest
{
    private Application app;

    @Before public void newProcess()
    {
        FreshApp.forget();
        app = RuntimeEnvironment.getApplication();
        PreferencesUtility.setWifiDirectEnabled(app, false);
    }

    /** Home, the bottom button "Add scanner manually", then the address and name typed and Done. */
    private AddDeviceActivity add(String address)
    {
        HomeActivity home = ScannersFragmentTest.startHome();
        home.findViewById(R.id.bottom_button).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.scanner_ip)).setText(address);
        ((EditText) activity.findViewById(R.id.scanner_name)).setText("Office");
        Shadows.shadowOf(activity).clickMenuItem(R.id.done_action);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test public void wrongAddressAndPlainHttpUnderSecureOnlyAreRefused()
    {
        AddDeviceActivity activity = add("not a scanner");
        assertEquals(app.getString(R.string.scanner_adding_wrong_url), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_wrapper).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.calnolin_preference_key__secure_only), true).commit();
        add("http://127.0.0.1:8080");
        assertEquals(app.getString(R.string.scanner_adding_only_secure_allowed), ShadowToast.getTextOfLatestToast());
    }
}
