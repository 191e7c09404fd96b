/*
 * Tests the scan result screen on pages produced by a real scan. Each test registers a local eSCL
 * scanner, opens the detail screen, scans past the warning dialogs, and builds a
 * ScanResultActivity from the intent the detail screen started. The fields detail and resultIntent
 * carry state between calls of scanned. A later scan in the same test therefore reuses the detail
 * screen until it finishes, and the saved intent lets the result screen's answer be fed back to
 * it. Assertions read the job's files on disk through FileHelper to check renaming, sharing,
 * discarding, saving, continuing and manual two-sided scanning.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.FolderDocumentsProvider;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.EsclScanner;

/** The scan result screen, reached from the app's start: scanner tab, detail screen, Scan against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ScanResultTest {
    /**
     * Used by scanned and the tests that call it: null until the first scan, then reused while it
     * is not finishing.
     */
    private Application app;
    private EsclScanner scanner;
    private ScannerDetailActivity detail;
    /**
     * The intent behind the latest result screen opened by scanned, kept so a test can pass that
     * screen's result back to detail with receiveResult.
     */
    private Intent resultIntent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStatics();
        app = DetailFlow.freshApp();
        scanner = new EsclScanner();
    }

    @After
    public void tearDown() {
        scanner.stop();
    }

    /**
     * Matches adapter items with equals, so enum values and label strings both work. Idling the
     * main looper lets the spinner's selection listener run before the caller asserts. An item the
     * spinner does not offer fails the test instead of silently keeping the old selection.
     */
    private static void select(ScannerDetailActivity detail, int spinnerId, Object item) {
        Spinner spinner = detail.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Scan, past the uncertified-scanner warning (and the guidance for front sides), to the result screen. */
    private static Intent scan(ScannerDetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.initiate_scan_button).performClick();
        MaterialDialog warning = DetailFlow.dialog();
        DetailFlow.press(warning, DialogAction.POSITIVE);
        // The guidance dialog appears only for manual two-sided scans. This step is skipped when
        // the warning is still the latest dialog or the new dialog has another title.
        if (DetailFlow.dialog() != warning && DetailFlow.dialog().getTitleView().getText().toString()
                .equals(detail.getString(R.string.manual_two_sided_guidance_dialog_title))) {
            DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        }
        Intent[] result = new Intent[1];
        // The scan finishes asynchronously, so the test polls for the started result screen. The
        // one-element array lets the lambda hand the intent out.
        DetailFlow.waitUntil(() -> (result[0] = DetailFlow.started(detail, ScanResultActivity.class)) != null);
        return result[0];
    }

    private static ScanResultActivity open(Intent intent) {
        // setup runs the whole create, start and resume sequence, so the views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private static RecyclerView.Adapter<?> list(ScanResultActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.scan_result_list)).getAdapter();
    }

    /** The given number of pages scanned from the feeder as JPEG, on the result screen. */
    private ScanResultActivity scanned(int pages) throws Exception {
        // Loading the feeder before every scan gives each call exactly that many pages. The
        // scanner is registered only once per test, because detail is null only before the first
        // call. A finished detail screen is replaced by a fresh one, and the ADF and JPEG choices
        // are made again on it.
        scanner.loadAdf(pages);
        if (detail == null || detail.isFinishing()) {
            if (detail == null) {
                DetailFlow.addScanner(app, scanner.start(0));
            }
            detail = DetailFlow.openLoadedDetail();
            select(detail, R.id.scanner_input_sources, InputSource.Adf);
            select(detail, R.id.file_format, DocumentFormat.JPEG);
        }
        resultIntent = scan(detail);
        ScanResultActivity activity = open(resultIntent);
        // The list fills asynchronously. Waiting for exactly pages rows also shows that no page
        // from an earlier job is still listed.
        DetailFlow.waitUntil(() -> list(activity).getItemCount() == pages);
        return activity;
    }

    /** The page the scan put at that place in the job (oldest first, as listed). */
    private File page(int position) {
        return FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[position];
    }

    static int pageCount(File pdf) throws Exception {
        // try-with-resources closes the loaded document even if counting fails.
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        }
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.scan_result_list);
        // Measuring and laying out at an exact 1000 by 2000 px makes the RecyclerView create and
        // bind view holders for the visible positions. Without that,
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        // Idling runs the button's listener, and anything it posts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAreListedSelectedAndOpenedThroughTheFileProvider() throws Exception {
        ScanResultActivity activity = scanned(2);
        File first = page(0);
        File second = page(1);

        View row = row(activity, 1);
        assertEquals(second.getName(), ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(android.text.format.Formatter.formatShortFileSize(app, second.length()),
                ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        // Each page is selected when the screen opens, and so is select-all.
        assertTrue(((CheckBox) row.findViewById(R.id.file_checkbox)).isChecked());
        android.widget.ImageView preview = row.findViewById(R.id.file_preview);
        // The page itself, loaded by Glide to fit a 70 dp square.
        DetailFlow.waitUntil(() -> preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The larger intrinsic side must be exactly 70, so a page of any aspect ratio fits within
        // the square.
        assertEquals(70, Math.max(preview.getDrawable().getIntrinsicWidth(), preview.getDrawable().getIntrinsicHeight()));
        CheckBox selectAll = activity.findViewById(R.id.select_all_checkbox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_all_checkbox_container).getVisibility());
        assertTrue(selectAll.isChecked());

        // Unticking select-all clears every page, which disables the bottom button and switches
        // the label back to "select all". Ticking it again re-enables the button.
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.bottom_button).isEnabled());
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.bottom_button).isEnabled());

        row.performClick();
        // With no app able to view the page, the click only raises a toast.
        assertEquals(app.getString(R.string.no_application_to_open_file), ShadowToast.getTextOfLatestToast());

        // Once a viewer for content-scheme JPEGs is registered, the same click starts it. It
        // passes a FileProvider URI instead of a file path, together with the read grant the
        // viewer needs, and reading that URI back returns the page's full length.
        TestSupport.installHandler(Intent.ACTION_VIEW, "content", "image/jpeg");
        row.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("org.calnolin.scan.application.fileprovider", viewer.getData().getAuthority());
        assertEquals("image/jpeg", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(second.length(), app.getContentResolver().openInputStream(viewer.getData()).available());
    }

    @Test
    public void renameRefusesAnEmptyOrExistingNameAndRenamesTheFile() throws Exception {
        ScanResultActivity activity = scanned(2);
        File first = page(0);
        File second = page(1);

        row(activity, 0).findViewById(R.id.rename_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = latestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.rename_file_edit_text);
        TextInputLayout layout = dialog.getCustomView().findViewById(R.id.text_input_layout);
        // The dialog starts with the page's name minus its .jpg extension.
        assertEquals(first.getName().replace(".jpg", ""), name.getText().toString());

        name.setText("");
        // Each rejected name sets an error on the input layout and leaves the dialog open. The
        // second case uses the other page's base name, which clashes once .jpg is added back.
        press(dialog, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.rename_file_empty), layout.getError().toString());
        name.setText(second.getName().replace(".jpg", ""));
        press(dialog, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.rename_file_already_exist), layout.getError().toString());
        assertTrue(dialog.isShowing());

        name.setText("receipt");
        // An accepted name gets the .jpg extension back. The row updates asynchronously, so the
        // test waits for its text before checking the files.
        press(dialog, DialogAction.POSITIVE);
        File renamed = new File(first.getParentFile(), "receipt.jpg");
        TestSupport.waitUntil(() -> "receipt.jpg".contentEquals(((TextView) row(activity, 0).findViewById(R.id.file_name)).getText()));
        assertTrue(renamed.exists());
        assertFalse(first.exists());
    }

    @Test
    public void shareSendsTheSelectedPagesAndPromptsForARatingAfterTheSecondAndFifthShare() throws Exception {
        ScanResultActivity activity = scanned(2);
        File first = page(0);
        File second = page(1);

        // Five rounds: each share goes through a chooser started for result and must send both
        // selected pages as ACTION_SEND_MULTIPLE.
        for (int share = 1; share <= 5; share++) {
            shadowOf(activity).clickMenuItem(R.id.scan_result_share);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // A rating prompt counts as shown when the latest dialog changed after the chooser's
            // result. Only rounds 2 and 5 may show one.
            boolean prompted = ShadowDialog.getLatestDialog() != before;
            assertEquals("share " + share, share == 2 || share == 5, prompted);
            if (share == 2) {
                // After NEUTRAL on the first prompt, the loop still expects a second prompt on
                // round 5.
                press(latestDialog(), DialogAction.NEUTRAL);
            }
        }
        // Fewer than three stars on the automatic prompt asks for feedback by e-mail.
        MaterialDialog rating = latestDialog();
        ((androidx.appcompat.widget.AppCompatRatingBar) rating.getCustomView().findViewById(R.id.calnolin_ratingBar)).setRating(2);
        // A rating of 2 with POSITIVE leads to the e-mail dialog, which NEGATIVE then closes.
        press(rating, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.calnolin_email_us_dialog_description), latestDialog().getContentView().getText().toString());
        press(latestDialog(), DialogAction.NEGATIVE);

        // One page selected goes as a single stream.
        row(activity, 0).findViewById(R.id.file_checkbox).performClick();
        // Unticking page 0 leaves one page selected, so the share switches to ACTION_SEND with a
        // single EXTRA_STREAM.
        shadowOf(activity).clickMenuItem(R.id.scan_result_share);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void discardAsksFirstThenDropsTheJob() throws Exception {
        ScanResultActivity activity = scanned(1);
        // Back does not leave at once: it shows the discard dialog, and NEGATIVE keeps the screen.
        activity.onBackPressed();
        MaterialDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.discard_scan_job_title), dialog.getTitleView().getText().toString());
        press(dialog, DialogAction.NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(latestDialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());

        // The next scan starts a new job: the discarded page is not in it.
        shadowOf(detail).receiveResult(resultIntent, shadowOf(activity).getResultCode(), null);
        // Just before this call, detail received the result screen's own code. scanned reuses
        // detail, or replaces it if that code made it finish. Either way, the base directory then
        // holds only the new page.
        scanned(1);
        assertEquals(1, FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app)).length);
    }

    @Test
    public void saveCopiesTheSelectedPagesToThePickedFolderAndRemembersIt() throws Exception {
        // The device's shared storage, seen through the Storage Access Framework.
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The volume's files live under the app's cache directory, so the test can check the
        // copies with plain File calls.
        File shared = new File(app.getCacheDir(), "shared");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", shared, "Internal storage",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        new File(shared, "CalnolinScan").mkdirs();
        // The provider serves this folder as a document tree, and its URI is used as the picker's
        // answer below.
        Uri tree = FolderDocumentsProvider.serve(shared, "CalnolinScan");

        ScanResultActivity activity = scanned(2);
        File first = page(0);
        File second = page(1);
        // Unticking row 1 leaves only the first page selected, so only that page may be copied.
        row(activity, 1).findViewById(R.id.file_checkbox).performClick();
        activity.findViewById(R.id.bottom_button).performClick();

        // On this first save, the bottom button opens the system folder picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker opens at the CalnolinScan folder of the primary volume.
        assertTrue(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString()
                .startsWith("content://com.android.externalstorage.documents/tree/primary%3ACalnolinScan/"));
        // The picker's answer carries the tree URI with read and write grants. Receiving it
        // triggers the copy, shown by the success toast, the single copied file, and the screen
        // finishing with 5.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(shared, "CalnolinScan/" + first.getName()).exists());
        assertFalse(new File(shared, "CalnolinScan/" + second.getName()).exists());
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultCode());
        // "Done" closes the detail screen too.
        shadowOf(detail).receiveResult(resultIntent, 5, null);
        assertTrue(detail.isFinishing());
        assertEquals(5, shadowOf(detail).getResultCode());

        // The next job (the scanner opened again) saves straight into the remembered folder (the system keeps the grant;
        // Robolectric keeps it per content resolver, so it is given again to the new screen's).
        assertEquals(tree.toString(), org.calnolin.scan.application.helpers.PreferencesUtility.getStoragePath(app));
        // detail is finishing now, so scanned opens a new detail screen on the already registered
        // scanner. Page 0 is the one new page of this job.
        ScanResultActivity next = scanned(1);
        File third = page(0);
        next.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        next.findViewById(R.id.bottom_button).performClick();
        // No picker is started: the remembered folder is used directly, and the screen finishes
        // with 5 again.
        assertEquals(null, shadowOf(next).getNextStartedActivityForResult());
        assertTrue(new File(shared, "CalnolinScan/" + third.getName()).exists());
        assertEquals(5, shadowOf(next).getResultCode());
    }
    @Test
    public void addMoreScansKeepsThePagesOfTheJob() throws Exception {
        // A local detail is used here, so the field stays null and scanned is not involved.
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        Intent firstIntent = scan(detail);
        ScanResultActivity first = open(firstIntent);
        DetailFlow.waitUntil(() -> list(first).getItemCount() == 1);

        TestSupport.clickLink(first.findViewById(R.id.add_another_scans));
        // The add-more link ends the screen with code 4. Passing that code, with its result
        // intent, back to detail makes the next scan add to the same job, which then lists 2
        // pages.
        assertEquals(4, shadowOf(first).getResultCode());
        shadowOf(detail).receiveResult(firstIntent, 4, shadowOf(first).getResultIntent());

        ScanResultActivity second = open(scan(detail));
        DetailFlow.waitUntil(() -> list(second).getItemCount() == 2);
    }

    @Test
    public void continuousScanningContinuesThenCombinesEveryPageIntoOnePdf() throws Exception {
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        select(detail, R.id.file_format, DocumentFormat.PDF);
        // More options: ask to continue after scanning.
        shadowOf(detail).clickMenuItem(R.id.more_options);
        Intent options;
        // Drains the started activities until the more-options screen's intent turns up, skipping
        // anything the detail screen started before it.
        while (!(options = shadowOf(detail).getNextStartedActivity()).getComponent().getClassName().equals(ScanMoreOptionsActivity.class.getName())) {
        }
        ScanMoreOptionsActivity more = Robolectric.buildActivity(ScanMoreOptionsActivity.class, options).setup().get();
        more.findViewById(R.id.ask_to_continue_after_scanning_switch).performClick();

        Intent firstIntent = scan(detail);
        ScanResultActivity first = open(firstIntent);
        // With that option on, the result screen opens with the continue question.
        assertEquals(app.getString(R.string.continue_confirm_message), DetailFlow.dialog().getContentView().getText().toString());
        DetailFlow.press(DetailFlow.dialog(), DialogAction.NEGATIVE);
        // NEGATIVE here ends the result screen with code 2. detail receives that code with the
        // result intent, so the next scan continues the same job.
        assertEquals(2, shadowOf(first).getResultCode());
        shadowOf(detail).receiveResult(firstIntent, 2, shadowOf(first).getResultIntent());

        ScanResultActivity second = open(scan(detail));
        // Both PDF scans wait in the combine directory until the second prompt is answered.
        assertEquals(2, FileHelper.getFilesSortedByDate(FileHelper.getCombineDirectory(app)).length);
        // POSITIVE ends the job, and the waiting files become one 2-page PDF in the base
        // directory.
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        DetailFlow.waitUntil(() -> list(second).getItemCount() == 1);
        File pdf = FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[0];
        assertEquals(2, pageCount(pdf));
    }

    /** Fronts scanned from the ADF, the guidance, the backs scanned: what the result screen ends with. */
    private ScanResultActivity manualTwoSided(boolean combine) throws Exception {
        // With duplex off, the scanner gives one side per sheet, so the backs need a second pass
        // through the feeder.
        scanner.duplex = false;
        scanner.loadAdf(2);
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        select(detail, R.id.scanner_input_sources, InputSource.Adf);
        select(detail, R.id.scan_adf_sides, detail.getString(R.string.manual_two_sided));
        select(detail, R.id.file_format, DocumentFormat.PDF);
        CheckBox combineBox = detail.findViewById(R.id.combine_to_single_document_checkbox);
        combineBox.setChecked(combine);

        ScanResultActivity result = open(scan(detail));
        // The 2 fronts wait in the manual front-side directory while the guidance asks for the
        // backs.
        assertEquals(2, FileHelper.getFilesSortedByDate(FileHelper.getManualFrontSideDirectory(app)).length);
        MaterialDialog guidance = DetailFlow.dialog();
        assertEquals(app.getString(R.string.manual_two_sided_guidance_back_dialog_content), guidance.getContentView().getText().toString());

        // The stack turned over and put back into the feeder.
        scanner.loadAdf(2);
        // The screen's status poll sees the loaded feeder.
        DetailFlow.waitUntil(() -> {
            // mStatus is private, so it is read by reflection. The guidance is confirmed only once
            // the screen's own status poll has seen the feeder loaded again.
            ScannerStatus status = ReflectionHelpers.getField(result, "mStatus");
            return status != null && status.getAdfState() == ScannerStatus.AdfState.LOADED;
        });
        DetailFlow.press(guidance, DialogAction.POSITIVE);
        return result;
    }

    @Test
    public void manualTwoSidedPairsFrontsAndBacksIntoOnePdf() throws Exception {
        ScanResultActivity result = manualTwoSided(true);
        DetailFlow.waitUntil(() -> list(result).getItemCount() == 1);
        File pdf = FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[0];
        assertTrue(pdf.getName().endsWith(".pdf"));
        // Combined, 2 fronts and 2 backs make one PDF of 4 pages.
        assertEquals(4, pageCount(pdf));
    }

    @Test
    public void manualTwoSidedKeepsSinglePagesWhenNotCombined() throws Exception {
        ScanResultActivity result = manualTwoSided(false);
        // Not combined, each of the 4 sides stays its own file.
        DetailFlow.waitUntil(() -> list(result).getItemCount() == 4);
        assertEquals(4, FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app)).length);
    }
}
