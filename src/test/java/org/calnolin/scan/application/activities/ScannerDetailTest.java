/*
 * Tests the scanner detail screen against a local eSCL scanner whose capabilities, credentials,
 * feeder contents and last request the tests set and read. The tests cover how capabilities fill
 * the settings spinners, and how a scan passes the warning and progress dialogs to the result
 * screen. They also cover feeder errors, login, custom scan sizes and their templates, restored
 * settings and favourites. Each test creates and starts its own scanner before registering it in
 * the fresh app built by setUp, and tearDown stops it, so every test must assign the scanner
 * field. Spinner choices are read and made through the labels their adapters render.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.PreferencesCustomScanSizeStorage;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.calnolin.scan.library.storage.database.CredentialsMemory;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.EsclScanner;

/** The scanner detail screen, its settings and scanning, against the stand-in eSCL scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "retrofit2")
public class ScannerDetailTest {
    private Application app;
    /**
     * Assigned by each test rather than by setUp, so its settings can be changed before start.
     * tearDown relies on it being set.
     */
    private EsclScanner scanner;

    @Before
    public void setUp() throws Exception {
        app = DetailFlow.freshApp();
    }

    @After
    public void tearDown() {
        scanner.stop();
    }

    /**
     * Renders each adapter view to read its visible text, because the adapter items themselves may
     * be enums or other objects.
     */
    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            labels.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        return labels;
    }

    private static String text(ScannerDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scan: the pages come to the result screen. */
    private static Intent scanAndWaitForResult(ScannerDetailActivity activity) throws InterruptedException {
        Intent[] result = new Intent[1];
        DetailFlow.waitUntil(() -> (result[0] = DetailFlow.started(activity, ScanResultActivity.class)) != null);
        return result[0];
    }

    /** Picks the entry with this label, as a tap in the open spinner would, and lets its listener answer. */
    private static void select(Spinner spinner, String label) throws InterruptedException {
        // indexOf gives -1 for a missing label, which selects nothing and makes the wait below
        // time out. The selection applies asynchronously, so the wait and the idle let the
        // listener react first.
        spinner.setSelection(labels(spinner).indexOf(label));
        DetailFlow.waitUntil(() -> label.equals(selected(spinner)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selected(Spinner spinner) {
        // A position below 0 means nothing is selected, and gives null instead of an index error.
        return spinner.getSelectedItemPosition() < 0 ? null : labels(spinner).get(spinner.getSelectedItemPosition());
    }

    private static List<String> sorted(Spinner spinner) {
        List<String> labels = labels(spinner);
        // A null comparator sorts in natural String order, for spinners whose entry order the test
        // does not fix.
        labels.sort(null);
        return labels;
    }

    @Test
    public void detailShowsStateAndFillsSettingsFromCapabilities() throws Exception {
        scanner = new EsclScanner();
        // Enabling blank-page detection on the scanner is what the visible blank-page container
        // below depends on.
        scanner.blankPageDetection = true;
        // Only RGB24 gets these resolutions, so Grayscale offers 75, 150 and 300 dpi instead, as
        // checked below.
        scanner.resolutionsByColorMode.put("RGB24", Arrays.asList(150, 300, 600));
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity activity = DetailFlow.openLoadedDetail();

        assertEquals("Office scanner", activity.getTitle().toString());
        assertEquals(scanner.makeAndModel, text(activity, R.id.scanner_model));
        assertEquals("Ready", text(activity, R.id.scanner_status));
        assertEquals("Feeder empty", text(activity, R.id.feeder_status));
        assertEquals(Arrays.asList("Flatbed", "Document feeder"), labels(activity.findViewById(R.id.scanner_input_sources)));
        assertTrue(labels(activity.findViewById(R.id.scan_sizes)).containsAll(Arrays.asList("A4", "US Letter", "Custom", "Define on preview")));
        assertEquals(Arrays.asList("Black and white", "Color", "Grayscale"), sorted(activity.findViewById(R.id.scan_color)));
        assertEquals(Arrays.asList("JPEG", "PDF", "PNG"), sorted(activity.findViewById(R.id.file_format)));
        assertEquals(Arrays.asList("Photo", "Text", "Text and photo"), sorted(activity.findViewById(R.id.content_type)));
        // Each of these five factor spinners offers only Auto and Manual.
        for (int id : new int[]{R.id.compression_factor, R.id.brightness_factor, R.id.sharpen_factor, R.id.contrast_factor, R.id.threshold_factor}) {
            assertEquals(Arrays.asList("Auto", "Manual"), labels(activity.findViewById(id)));
        }
        assertEquals(2, labels(activity.findViewById(R.id.blank_page_detections)).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_page_detection_container).getVisibility());

        // Changing the colour mode rebuilds the resolution list from that mode's capabilities.
        select(activity.findViewById(R.id.scan_color), "Color");
        assertEquals(Arrays.asList("150 x 150 dpi", "300 x 300 dpi", "600 x 600 dpi"), labels(activity.findViewById(R.id.scan_resolution)));
        select(activity.findViewById(R.id.scan_color), "Grayscale");
        assertEquals(Arrays.asList("75 x 75 dpi", "150 x 150 dpi", "300 x 300 dpi"), labels(activity.findViewById(R.id.scan_resolution)));

        // The feeder: its sides, and "combine to one document" for PDF.
        select(activity.findViewById(R.id.scanner_input_sources), "Document feeder");
        assertEquals(Arrays.asList("One-sided", "Two-sided"), labels(activity.findViewById(R.id.scan_adf_sides)));
        select(activity.findViewById(R.id.file_format), "PDF");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.combine_to_single_document_checkbox).getVisibility());
    }

    @Test
    public void scanShowsProgressNotifiesAndOpensTheResultWithThePages() throws Exception {
        scanner = new EsclScanner();
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity activity = DetailFlow.openLoadedDetail();

        activity.findViewById(R.id.initiate_scan_button).performClick();
        MaterialDialog warning = DetailFlow.dialog();
        assertEquals("Scanner not certified", warning.getTitleView().getText().toString());
        // Ticking the prompt's checkbox suppresses the warning on later scans.
        warning.setPromptCheckBoxChecked(true);
        DetailFlow.press(warning, DialogAction.POSITIVE);
        DetailFlow.waitUntil(() -> DetailFlow.dialog() != warning);
        // After the warning, a progress dialog titled "Scanning" replaces it while the request
        // runs.
        assertEquals("Scanning", DetailFlow.dialog().getTitleView().getText().toString());

        Intent result = scanAndWaitForResult(activity);
        Object[] pages = (Object[]) result.getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES");
        assertEquals(1, pages.length);
        assertTrue(((File) pages[0]).length() > 0);
        // Nothing chose a source, so the scan used the platen.
        assertEquals("Platen", scanner.getLastSettings().inputSource);
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Scan finished", shadowOf(notifications.get(0)).getContentTitle().toString());

        // "Do not show again": the next scan starts at once.
        activity.findViewById(R.id.initiate_scan_button).performClick();
        // No warning this time: the first new dialog is already the progress dialog.
        DetailFlow.waitUntil(() -> DetailFlow.dialog() != warning && DetailFlow.dialog().getTitleView().getText().toString().equals("Scanning"));
        Intent second = scanAndWaitForResult(activity);

        // "Continue" on the result screen (result 2), then Back: the result screen again instead of leaving.
        shadowOf(activity).receiveResult(second, 2, new Intent().putExtra("org.calnolin.scan.application.SCAN_SETTINGS",
                second.getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS")));
        // Result 2 carries the scan settings back. After it has been received, Back reopens the
        // result screen with BACK_PRESSED true, and the detail screen stays.
        activity.onBackPressed();
        assertTrue(DetailFlow.started(activity, ScanResultActivity.class).getBooleanExtra("org.calnolin.scan.application.BACK_PRESSED", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feederScanFailsWhileEmptyThenGivesOnePdfPerPage() throws Exception {
        scanner = new EsclScanner();
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity activity = DetailFlow.openLoadedDetail();
        select(activity.findViewById(R.id.scanner_input_sources), "Document feeder");
        // The next status (every 5 s) warns that the feeder is empty.
        DetailFlow.waitUntil(() -> activity.findViewById(R.id.device_error_state_container).getVisibility() == View.VISIBLE);

        // Scanning from an empty feeder ends in the "Scan failed" dialog, and no result screen is
        // started.
        activity.findViewById(R.id.initiate_scan_button).performClick();
        MaterialDialog warning = DetailFlow.dialog();
        DetailFlow.press(warning, DialogAction.POSITIVE);
        DetailFlow.waitUntil(() -> DetailFlow.dialog() != warning && DetailFlow.dialog().getTitleView().getText().toString().equals("Scan failed"));
        assertNull(DetailFlow.started(activity, ScanResultActivity.class));

        // Two sheets in the feeder, "combine to one document" unticked: the pages come as JPEG, each made a PDF.
        scanner.loadAdf(2);
        ((CheckBox) activity.findViewById(R.id.combine_to_single_document_checkbox)).setChecked(false);
        activity.findViewById(R.id.initiate_scan_button).performClick();
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        Object[] pages = (Object[]) scanAndWaitForResult(activity).getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES");
        // The request to the scanner is for JPEG, yet each of the 2 returned pages ends up in its
        // own .pdf file.
        assertEquals("image/jpeg", scanner.getLastSettings().documentFormat);
        assertEquals(2, pages.length);
        for (Object page : pages) {
            assertTrue(((File) page).getName().endsWith(".pdf"));
        }
    }

    @Test
    public void loginFromTheBannerDialogScansAndIsRemembered() throws Exception {
        // This scanner requires the given user and password, so its capabilities cannot load until
        // they are entered.
        scanner = new EsclScanner("alice", "secret");
        String id = DetailFlow.addScanner(app, scanner.start(0)).getId();
        // openDetail is used instead of openLoadedDetail, because capabilities load only after the
        // login below.
        ScannerDetailActivity activity = DetailFlow.openDetail();

        // The login dialog is the one with a custom view. The wait passes over any earlier dialog.
        DetailFlow.waitUntil(() -> DetailFlow.dialog() != null && DetailFlow.dialog().getCustomView() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authentication_banner).getVisibility());
        MaterialDialog login = DetailFlow.dialog();
        ((EditText) login.getCustomView().findViewById(R.id.user_name)).setText("alice");
        ((EditText) login.getCustomView().findViewById(R.id.password)).setText("secret");
        // Remember me keeps the credentials beyond the in-memory map, which the last part of the
        // test depends on.
        login.getCustomView().findViewById(R.id.chk_remember_me).performClick();
        DetailFlow.press(login, DialogAction.POSITIVE);
        // The model name appears only once the credentials are accepted and the capabilities load.
        DetailFlow.waitUntil(() -> text(activity, R.id.scanner_model).equals(scanner.makeAndModel));

        activity.findViewById(R.id.initiate_scan_button).performClick();
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        // The result screen receives the credentials the scan used.
        Credentials used = (Credentials) scanAndWaitForResult(activity).getSerializableExtra("org.calnolin.scan.application.SCAN_CREDENTIALS");
        assertEquals("alice", used.getUserName());

        // A new start: the stored user and password are used without asking.
        ReflectionHelpers.<Map<String, Credentials>>getStaticField(CredentialsMemory.class, "mCredentials").clear();
        // With the in-memory map cleared, a new detail screen can only load through the stored
        // credentials, without a login dialog.
        ScannerDetailActivity again = DetailFlow.openLoadedDetail();
        assertEquals(scanner.makeAndModel, text(again, R.id.scanner_model));
    }

    /** Types into the custom scan size dialog and presses Save. */
    private static void enterSize(MaterialDialog dialog, String width, String height) {
        ((EditText) dialog.getCustomView().findViewById(R.id.scan_size_width)).setText(width);
        ((EditText) dialog.getCustomView().findViewById(R.id.scan_size_height)).setText(height);
        DetailFlow.press(dialog, DialogAction.POSITIVE);
    }

    private static String error(MaterialDialog dialog, int layout) {
        CharSequence error = ((TextInputLayout) dialog.getCustomView().findViewById(layout)).getError();
        // Gives null when the field has no error, so assertNull can check it.
        return error == null ? null : error.toString();
    }

    @Test
    public void customScanAreaIsCheckedAgainstTheScannerAndSavedAsATemplateToEditAndDelete() throws Exception {
        scanner = new EsclScanner();
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity activity = DetailFlow.openLoadedDetail();
        Spinner sizes = activity.findViewById(R.id.scan_sizes);
        // A touch marks the next selection as the user's.
        long now = SystemClock.uptimeMillis();
        // ACTION_CANCEL at 0,0 counts as a touch without starting a click.
        sizes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // Choosing Custom opens the size dialog.
        select(sizes, "Custom");
        DetailFlow.waitUntil(() -> DetailFlow.dialog() != null);

        // The platen is 8.5 x 11.69 in (215.9 x 297 mm).
        MaterialDialog dialog = DetailFlow.dialog();
        enterSize(dialog, "216", "297");
        // The limit shown is 215 mm for a 215.9 mm platen, so 216 fails. The 297 mm height is
        // within range, so only the width has an error.
        assertEquals("Width must be between 2 and 215 mm", error(dialog, R.id.scan_size_width_layout));
        assertNull(error(dialog, R.id.scan_size_height_layout));
        select(dialog.getCustomView().findViewById(R.id.scan_size_units), "inch");
        enterSize(dialog, "8.5", "11.7");
        // In inches, 8.5 fits the width but 11.7 exceeds 11.69, so only the height is flagged.
        assertEquals("Height must be between 0.05 and 11.69 in", error(dialog, R.id.scan_size_height_layout));
        ((CheckBox) dialog.getCustomView().findViewById(R.id.save_as_template_checkbox)).setChecked(true);
        ((TextInputLayout) dialog.getCustomView().findViewById(R.id.template_name_layout)).getEditText().setText("Receipt");
        // 3 by 8 in fits both bounds. With the template box ticked, the size is saved as Receipt,
        // the dialog closes, and the new entry becomes the selection.
        enterSize(dialog, "3", "8");
        assertFalse(dialog.isShowing());
        assertTrue(selected(sizes).startsWith("Receipt"));

        shadowOf(activity).clickMenuItem(R.id.manage_page_size_templates);
        // Builds the templates screen from the intent the menu item started.
        ActivityController<EditCustomPageSizesActivity> controller = Robolectric.buildActivity(EditCustomPageSizesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        EditCustomPageSizesActivity templates = controller.get();
        RecyclerView list = templates.findViewById(R.id.custom_page_sizes);
        shadowOf(Looper.getMainLooper()).idle();
        // In a comma-decimal locale the fields still show the inch size as it is read back.
        Locale locale = Locale.getDefault();
        // The edit dialog is filled in while the German locale, which uses a comma decimal, is the
        // default. The old locale is restored right after, so later formatting is unaffected.
        Locale.setDefault(Locale.GERMANY);
        list.getChildAt(0).findViewById(R.id.edit_custom_page_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        // "3.00" with a point shows that the width is written with a point whatever the default
        // locale.
        assertEquals("3.00", ((EditText) DetailFlow.dialog().getCustomView().findViewById(R.id.scan_size_width)).getText().toString());
        // 4 by 6 replaces the size, and the row label shows it in inches with two decimals.
        enterSize(DetailFlow.dialog(), "4", "6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Receipt (4.00 × 6.00\")", ((TextView) list.getChildAt(0).findViewById(R.id.custom_page_size_name)).getText().toString());
        // Recreated on a rotation, the dialog has no listener to report to, so it closes.
        list.getChildAt(0).findViewById(R.id.edit_custom_page_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation would, so the list must be looked up again.
        list = controller.recreate().get().findViewById(R.id.custom_page_sizes);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DetailFlow.dialog().isShowing());

        list.getChildAt(0).findViewById(R.id.delete_custom_page_size).performClick();
        // Deleting asks for confirmation. After it, the list is empty and the stored sizes hold no
        // Receipt.
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new PreferencesCustomScanSizeStorage(app).retrieveAll().stream().noneMatch(size -> size.getPageSize().getName().equals("Receipt")));
    }

    private static String selected(ScannerDetailActivity activity, int spinner) {
        return selected(activity.findViewById(spinner));
    }

    @Test
    public void lastSettingsAreRestoredOnDemandAndMoreOptionsAsksToContinue() throws Exception {
        scanner = new EsclScanner();
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity activity = DetailFlow.openLoadedDetail();
        // These three choices are what the next detail screen must restore after this scan.
        select(activity.findViewById(R.id.scan_color), "Black and white");
        select(activity.findViewById(R.id.scan_resolution), "150 x 150 dpi");
        select(activity.findViewById(R.id.file_format), "PNG");
        activity.findViewById(R.id.initiate_scan_button).performClick();
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        scanAndWaitForResult(activity);

        ScannerDetailActivity again = DetailFlow.openLoadedDetail();
        assertEquals("Black and white", selected(again, R.id.scan_color));
        assertEquals("150 x 150 dpi", selected(again, R.id.scan_resolution));
        assertEquals("PNG", selected(again, R.id.file_format));
        // A content type picked after the restore still suggests its format and resolution.
        select(again.findViewById(R.id.content_type), "Photo");
        // Picking Photo switches the format to JPEG and the resolution to 300 dpi, even on
        // restored settings.
        assertEquals("JPEG", selected(again, R.id.file_format));
        assertEquals("300 x 300 dpi", selected(again, R.id.scan_resolution));
        MenuItem useLast = shadowOf(again).getOptionsMenu().findItem(R.id.use_last_settings);
        // Use last settings is ticked after a restore. Unticking it puts the colour back to Color,
        // with 300 x 300 dpi.
        assertTrue(useLast.isChecked());
        shadowOf(again).getOptionsMenu().performIdentifierAction(R.id.use_last_settings, 0);
        assertFalse(useLast.isChecked());
        DetailFlow.waitUntil(() -> selected(again, R.id.scan_color).equals("Color"));
        assertEquals("300 x 300 dpi", selected(again, R.id.scan_resolution));

        // More options: "ask to continue after scanning" makes a feeder PDF one document.
        shadowOf(again).clickMenuItem(R.id.more_options);
        ScanMoreOptionsActivity options = Robolectric.buildActivity(ScanMoreOptionsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // The switch is changed on the more-options screen, and a fresh detail screen picks the
        // change up.
        options.findViewById(R.id.ask_to_continue_after_scanning_switch).performClick();
        ScannerDetailActivity third = DetailFlow.openLoadedDetail();
        select(third.findViewById(R.id.scanner_input_sources), "Document feeder");
        CheckBox combine = third.findViewById(R.id.combine_to_single_document_checkbox);
        // With that option on, the combine box for the feeder is ticked and cannot be unticked.
        assertTrue(combine.isChecked());
        assertFalse(combine.isEnabled());
    }

    /** The stored favourites (Room refuses the main thread). */
    private List<FavoriteScanner> favourites() {
        // submit runs the query on a new worker thread, and get blocks until it returns. Any
        // failure becomes an AssertionError carrying its cause.
        try {
            return Executors.newSingleThreadExecutor().submit(() -> DatabaseStorage.getInstance(app).retrieveAllFavorite()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void favouriteBoxInTheActionBarStarsADiscoveredScanner() throws Exception {
        // This scanner is advertised rather than added through DetailFlow.addScanner, under a name
        // made unique by its UUID.
        AdvertisedStandIn standIn = new AdvertisedStandIn(app);
        scanner = standIn.scanner;
        String name = "Stand-in " + scanner.getUuid();
        standIn.advertise(name, scanner.getUuid(), true);
        try {
            ScannerDetailActivity activity = DetailFlow.openLoadedDetail(name);
            CheckBox favourite = activity.findViewById(R.id.favorite_on_off);
            // The favourite box appears for this advertised scanner and starts unchecked.
            assertEquals(View.VISIBLE, favourite.getVisibility());
            assertFalse(favourite.isChecked());
            // Drawn in the dark action bar's light text colour.
            assertEquals(Color.WHITE, favourite.getCurrentTextColor());

            favourite.performClick();
            // Starring stores the scanner in the database and raises the favourite index to 1.
            // Both happen asynchronously, hence the waits.
            DetailFlow.waitUntil(() -> PreferencesUtility.getFavoriteIndex(app) == 1);
            assertEquals(scanner.getUuid(), favourites().get(0).getId());
            // A second click unstars the scanner, and the stored favourites become empty.
            favourite.performClick();
            DetailFlow.waitUntil(() -> favourites().isEmpty());
        } finally {
            // Withdrawing in finally ends the advertisement even when an assertion fails.
            standIn.withdraw();
        }
    }
}
