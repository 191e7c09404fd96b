/*
 * Robolectric tests that reach the settings screen the way a user does, from the home screen's
 * menu, and check its Wi-Fi Direct, analytics and secure-only switches, the legal notice and about
 * pages, and the contact-us e-mail and rating flows. setUp clears static caches before each test,
 * and openSettings then starts HomeActivity, keeps it in the home field and builds
 * PreferenceActivity from the intent the menu click recorded. The helpers find preferences by key
 * or by title, answer permission requests and read the activity a click started. After each UI
 * action the main looper is idled, so work the app posts to it has run before anything is
 * asserted.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.events.RateAppEvent;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings: the switches, legal notices, about, e-mail and rating from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Set by openSettings; the secure-only test uses it again to open the add-scanner screen after
     * the settings have been closed.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built; otherwise cached preferences and FileProvider
        // folders from the previous test's application would be reused.
        TestSupport.freshStatics();
    }

    /** From the app's start: the scanners tab's menu opens the settings. */
    private PreferenceActivity openSettings(String... revoked) {
        home = TestSupport.startHome(new Intent(Intent.ACTION_MAIN));
        // Revoking comes after startHome, because startHome grants the app's required permissions
        // and would grant again any of these it covers.
        shadowOf(app).denyPermissions(revoked);
        shadowOf(home).clickMenuItem(R.id.preference_screen);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Built from the recorded intent, so the settings activity gets the same action and extras
        // the menu click gave it.
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        // Lets anything the activity posted to the main looper during setup run before preferences
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(PreferenceActivity activity) {
        // The preference fragment is expected in android.R.id.content; the cast fails if some
        // other fragment sits there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference preference(PreferenceActivity activity, int key) {
        // findPreference takes the key text, so the resource id is turned into its string first;
        // it returns null for an unknown key, and callers cast and use the result directly.
        return fragment(activity).findPreference(app.getString(key));
    }

    /**
     * Plays the user's reply to the most recent permission request, giving every permission in it
     * the same answer, then passes the result back with the request's own code.
     */
    private static void answerPermissions(PreferenceActivity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission: a request for two permissions that is granted gives
        // two PERMISSION_GRANTED entries.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // The grant is recorded first, so checks of the grant state made during or after the
            // callback agree with the results passed; a refusal changes nothing, and the
            // permissions stay revoked.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the callback posted, such as the follow-up nearby-devices request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiDirectSwitchAsksForLocationThenNearbyDevices() {
        // The user has taken the permissions back in the system settings.
        PreferenceActivity activity = openSettings(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        SwitchPreferenceCompat p2p = (SwitchPreferenceCompat) preference(activity, R.string.calnolin_preference_key__enable_p2p);
        // Without the location grant the switch starts off, whatever is stored.
        assertFalse(p2p.isChecked());

        p2p.performClick();
        // Clicking the switch does not request at once; an explanation dialog comes first, and
        // only its positive button starts the request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.wifi_direct_alert_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        answerPermissions(activity, true);
        // Android 13+ asks for nearby Wi-Fi devices next.
        assertEquals(Manifest.permission.NEARBY_WIFI_DEVICES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, true);
        // Only after both grants does the switch turn on and the stored Wi-Fi Direct setting
        // become true.
        assertTrue(p2p.isChecked());
        assertTrue(PreferencesUtility.isWifiDirectEnabled(app));
    }

    @Test
    public void wifiDirectSwitchIsTurnedOffAndLockedWhenLocationIsRefused() {
        PreferenceActivity activity = openSettings(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        SwitchPreferenceCompat p2p = (SwitchPreferenceCompat) preference(activity, R.string.calnolin_preference_key__enable_p2p);
        p2p.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Refusing location leaves the switch off and disabled, with a summary telling the user to
        // grant it elsewhere, and nothing is stored as on.
        answerPermissions(activity, false);
        assertFalse(p2p.isChecked());
        assertFalse(p2p.isEnabled());
        assertEquals(app.getString(R.string.do_not_ask_again_location_permission_message), p2p.getSummary().toString());
        assertFalse(PreferencesUtility.isWifiDirectEnabled(app));
    }

    @Test
    public void analyticsSwitchEnablesAnalyticsAndTurningItOffForcesTheExitDialog() {
        PreferenceActivity activity = openSettings();
        SwitchPreferenceCompat analytics = (SwitchPreferenceCompat) preference(activity, R.string.calnolin_preference_key__analytics_enabled);
        assertFalse(analytics.isChecked());

        analytics.performClick();
        // Clearing the log leaves only this event's output, so get(0) is the line the event wrote
        // under the FirebaseAnalytics tag.
        ShadowLog.clear();
        Analytics.sendEvent(new RateAppEvent("5.0"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("RateAppEvent"));

        // The second click turns analytics off and shows a dialog that cannot be cancelled, saying
        // the app must exit.
        analytics.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.exit_app_message, app.getString(R.string.calnolin_analytics_title),
                app.getString(R.string.app_name)), dialog.getContentView().getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        ShadowLog.clear();
        Analytics.sendEvent(new RateAppEvent("5.0"));
        // No log line means sending already stopped while the exit dialog is still showing.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void alwaysSecureRefusesToAddAPlainEsclScanner() {
        PreferenceActivity activity = openSettings();
        SwitchPreferenceCompat secure = (SwitchPreferenceCompat) preference(activity, R.string.calnolin_preference_key__secure_only);
        assertFalse(secure.isChecked());
        secure.performClick();
        // Settings are closed, and the stored secure-only value alone must affect the add-scanner
        // screen reached through the same home activity.
        activity.finish();

        shadowOf(home).clickMenuItem(R.id.add_scanner_button);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.scanner_ip)).setText("http://127.0.0.1:8080");
        ((TextView) add.findViewById(R.id.scanner_name)).setText("Office");
        shadowOf(add).clickMenuItem(R.id.done_action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.scanner_adding_only_secure_allowed), ShadowToast.getTextOfLatestToast());
        // The add screen stays open after the refusal, so the entry can be corrected.
        assertFalse(add.isFinishing());
    }

    private Intent clickAndGetStarted(PreferenceActivity activity, Preference preference) {
        preference.performClick();
        // Idling first lets a start that the click posted be recorded; the result is null if
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Preference titled(PreferenceActivity activity, int title) {
        androidx.preference.PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        // Only the direct children of the screen are searched, not preferences nested inside
        // categories.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // contentEquals compares text, since getTitle returns a CharSequence that may not be a
            // String.
            if (app.getString(title).contentEquals(screen.getPreference(i).getTitle())) {
                return screen.getPreference(i);
            }
        }
        // Fails the test at once rather than returning null.
        throw new AssertionError("no preference " + app.getString(title));
    }

    @Test
    public void openSourceLicencesAreRenderedFromTheirAsset() throws Exception {
        PreferenceActivity settings = openSettings();
        Intent intent = clickAndGetStarted(settings, titled(settings, R.string.calnolin_open_source_title));
        assertEquals(LegalNoticeActivity.class.getName(), intent.getComponent().getClassName());

        LegalNoticeActivity notice = Robolectric.buildActivity(LegalNoticeActivity.class, intent).setup().get();
        // The WebView is the first child of webViewFrame.
        ShadowWebView webView = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) notice.findViewById(R.id.webViewFrame)).getChildAt(0));
        // The licence page is loaded off the main thread, so this polls up to 500 times with a 10
        // ms pause, about five seconds, idling the looper each time.
        TestSupport.waitUntil(() -> webView.getLastLoadDataWithBaseURL() != null);
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("<h2>Open source licenses</h2>"));
        assertEquals(app.getString(R.string.calnolin_open_source_title), notice.getTitle().toString());
    }

    @Test
    public void aboutShowsVersionAndDeveloperAndOpensTheWebsite() throws Exception {
        PreferenceActivity settings = openSettings();
        Intent intent = clickAndGetStarted(settings, titled(settings, R.string.preference_about_us_title));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();

        // Matches the fixed version name; the e-mail body below checks the same version.
        assertEquals("Version 1.9.11", ((TextView) about.findViewById(R.id.calnolin_version_number)).getText().toString());
        TextView developer = about.findViewById(R.id.develop_text);
        assertEquals("Developed by " + app.getString(R.string.calnolin_about), developer.getText().toString());

        // Gives https view intents an activity to resolve to.
        TestSupport.installHandler(Intent.ACTION_VIEW, "https", null);
        // Taps the first clickable span in the developer text.
        TestSupport.clickLink(developer);
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link is the website with a lang query parameter first and the about page name as the
        // last parameter.
        assertTrue(opened.getDataString().startsWith(app.getString(R.string.calnolin_website) + "?lang="));
        assertTrue(opened.getDataString().endsWith("&page=" + app.getString(R.string.about_page_name)));
    }

    private PreferenceActivity openContactUs() {
        PreferenceActivity activity = openSettings();
        // Contact us opens a nested screen in the same activity, which is why the test checks that
        // activity's title.
        preference(activity, R.string.calnolin_preference_key__contact_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void registerMailApp() throws Exception {
        // The e-mail goes through the system chooser.
        TestSupport.installHandler(Intent.ACTION_CHOOSER, null, null);
    }

    private static void assertMailChooser(Intent chooser) {
        // The chooser wraps a SENDTO intent on a bare mailto: address, with the recipient, subject
        // and version put in extras.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("scan-support@calnolin.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Calnolin Scan feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.9.11"));
    }

    @Test
    public void emailUsOpensAMailChooserWithSubjectAndBody() throws Exception {
        PreferenceActivity activity = openContactUs();
        assertEquals(app.getString(R.string.preference_contact_us_title), activity.getTitle().toString());
        registerMailApp();
        assertMailChooser(clickAndGetStarted(activity, preference(activity, R.string.calnolin_preference_key__email_us)));
    }

    /**
     * Expects the latest dialog to be the rating dialog; it sets the stars, confirms, and returns
     * whichever dialog was shown next.
     */
    private static MaterialDialog rate(float stars) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((AppCompatRatingBar) dialog.getCustomView().findViewById(R.id.calnolin_ratingBar)).setRating(stars);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackRatingLeadsToTheStoreOrToAnEmail() throws Exception {
        PreferenceActivity activity = openContactUs();
        Preference feedback = preference(activity, R.string.calnolin_preference_key__give_us_feedback);
        TestSupport.installHandler(Intent.ACTION_VIEW, "https", null);
        registerMailApp();

        feedback.performClick();
        // Four stars leads to a dialog asking for a store review.
        MaterialDialog review = rate(4);
        assertEquals(app.getString(R.string.calnolin_play_store_review_description), review.getContentView().getText().toString());
        review.getActionButton(DialogAction.POSITIVE).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Confirming it opens the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), opened.getDataString());

        feedback.performClick();
        // Three stars leads instead to a dialog offering to e-mail the team.
        MaterialDialog email = rate(3);
        assertEquals(app.getString(R.string.calnolin_email_us_dialog_description), email.getContentView().getText().toString());
        email.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming it opens the same mail chooser as the e-mail-us preference.
        assertMailChooser(shadowOf(activity).getNextStartedActivity());
    }
}
