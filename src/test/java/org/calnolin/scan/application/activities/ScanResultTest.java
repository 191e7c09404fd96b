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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.FolderDocumentsProvider;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The scan result screen (issue 10), started with the extras ScannerDetailFragment gives it. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    private Application app;
    private File scanFolder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStatics();
        scanFolder = FileHelper.getBaseDirectory(app);
    }

    static File jpeg(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static File pdf(File folder, String name, int pages) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        return file;
    }

    static int pageCount(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        }
    }

    static ScanSettings settings(boolean continuous, boolean manualDuplex) {
        ScanSettings settings = new ScanSettings(null);
        settings.setFileFormat(DocumentFormat.PDF);
        settings.setContinuousScan(continuous);
        settings.setManualDuplex(manualDuplex);
        return settings;
    }

    /** The intent ScannerDetailFragment.moveToResultScreen builds. */
    private Intent resultIntent(ScanSettings settings, int scanMode, File... files) {
        return new Intent(app, ScanResultActivity.class)
                .putExtra("org.calnolin.scan.application.SCANNER_ID", "no-such-scanner")
                .putExtra("org.calnolin.scan.application.SCAN_SETTINGS", settings)
                .putExtra("org.calnolin.scan.application.SCANNED_FILES", files)
                .putExtra("org.calnolin.scan.application.PICKER_MODE", false)
                .putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", false)
                .putExtra("org.calnolin.scan.application.SCAN_MODE", scanMode)
                .putExtra("org.calnolin.scan.application.BACK_PRESSED", false);
    }

    static ScanResultActivity start(Intent intent) {
        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        // The pages are added 500 ms after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.scan_result_list);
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAreListedSelectedAndOpenedThroughTheFileProvider() throws Exception {
        File first = jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, first, second));

        View row = row(activity, 1);
        assertEquals(second.getName(), ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(android.text.format.Formatter.formatShortFileSize(app, second.length()),
                ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.file_checkbox)).isChecked());
        CheckBox selectAll = activity.findViewById(R.id.select_all_checkbox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_all_checkbox_container).getVisibility());
        assertTrue(selectAll.isChecked());

        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.bottom_button).isEnabled());
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.bottom_button).isEnabled());

        row.performClick();
        assertEquals(app.getString(R.string.no_application_to_open_file), ShadowToast.getTextOfLatestToast());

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
        File first = jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, first, second));

        row(activity, 0).findViewById(R.id.rename_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = latestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.rename_file_edit_text);
        TextInputLayout layout = dialog.getCustomView().findViewById(R.id.text_input_layout);
        assertEquals("2026_12_16_010101", name.getText().toString());

        name.setText("");
        press(dialog, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.rename_file_empty), layout.getError().toString());
        name.setText("2026_12_16_010102");
        press(dialog, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.rename_file_already_exist), layout.getError().toString());
        assertTrue(dialog.isShowing());

        name.setText("receipt");
        press(dialog, DialogAction.POSITIVE);
        File renamed = new File(scanFolder, "receipt.jpg");
        TestSupport.waitUntil(() -> "receipt.jpg".contentEquals(((TextView) row(activity, 0).findViewById(R.id.file_name)).getText()));
        assertTrue(renamed.exists());
        assertFalse(first.exists());
    }

    @Test
    public void shareSendsTheSelectedPagesAndPromptsForARatingAfterTheSecondAndFifthShare() throws Exception {
        File first = jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, first, second));

        for (int share = 1; share <= 5; share++) {
            shadowOf(activity).clickMenuItem(R.id.scan_result_share);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            boolean prompted = ShadowDialog.getLatestDialog() != before;
            assertEquals("share " + share, share == 2 || share == 5, prompted);
            if (prompted) {
                press(latestDialog(), DialogAction.NEUTRAL);
            }
        }

        // One page selected goes as a single stream.
        row(activity, 0).findViewById(R.id.file_checkbox).performClick();
        shadowOf(activity).clickMenuItem(R.id.scan_result_share);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addMoreScansReturnsResultFourWithTheSettings() throws Exception {
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, jpeg(scanFolder, "2026_12_16_010101.jpg")));
        TestSupport.clickLink(activity.findViewById(R.id.add_another_scans));
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS"));
    }

    @Test
    public void continuousScanContinuesWithResultTwoOrCombinesThePagesIntoOnePdf() throws Exception {
        File combine = FileHelper.getCombineDirectory(app);
        pdf(combine, "2026_12_16_010101.pdf", 1);
        pdf(combine, "2026_12_16_010102.pdf", 2);

        ScanResultActivity continuing = start(resultIntent(settings(true, false), 0));
        assertEquals(app.getString(R.string.continue_confirm_message), latestDialog().getContentView().getText().toString());
        press(latestDialog(), DialogAction.NEGATIVE);
        assertEquals(2, shadowOf(continuing).getResultCode());
        assertNotNull(shadowOf(continuing).getResultIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS"));

        ScanResultActivity finishing = start(resultIntent(settings(true, false), 1));
        press(latestDialog(), DialogAction.POSITIVE);
        RecyclerView list = finishing.findViewById(R.id.scan_result_list);
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return list.getAdapter().getItemCount() == 1;
        });
        File combined = FileHelper.getFilesSortedByDate(scanFolder)[0];
        assertTrue(combined.getName().endsWith("(1).pdf"));
        assertEquals(3, pageCount(combined));
        TestSupport.waitUntil(() -> !combine.exists() || combine.listFiles().length == 0);
    }

    @Test
    public void discardAsksFirstThenDropsTheJob() throws Exception {
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, jpeg(scanFolder, "2026_12_16_010101.jpg")));
        activity.onBackPressed();
        MaterialDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.discard_scan_job_title), dialog.getTitleView().getText().toString());
        press(dialog, DialogAction.NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(latestDialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveCopiesTheSelectedPagesToThePickedFolderAndRemembersIt() throws Exception {
        // The device's shared storage, seen through the Storage Access Framework.
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        File shared = new File(app.getCacheDir(), "shared");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", shared, "Internal storage",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        new File(shared, "CalnolinScan").mkdirs();
        Uri tree = FolderDocumentsProvider.serve(shared, "CalnolinScan");

        File first = jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = start(resultIntent(settings(false, false), 0, first, second));
        row(activity, 1).findViewById(R.id.file_checkbox).performClick();
        activity.findViewById(R.id.bottom_button).performClick();

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker opens at the CalnolinScan folder of the primary volume.
        assertTrue(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString()
                .matches("content://com.android.externalstorage.documents/tree/[^/]+%3ACalnolinScan/document/.*"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(shared, "CalnolinScan/" + first.getName()).exists());
        assertFalse(new File(shared, "CalnolinScan/" + second.getName()).exists());
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultCode());

        // The next job saves straight into the remembered folder (the system keeps the grant;
        // Robolectric keeps it per content resolver, so it is given again to the new screen's).
        assertEquals(tree.toString(), org.calnolin.scan.application.helpers.PreferencesUtility.getStoragePath(app));
        ScanResultActivity next = start(resultIntent(settings(false, false), 0, second));
        next.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        next.findViewById(R.id.bottom_button).performClick();
        assertEquals(null, shadowOf(next).getNextStartedActivityForResult());
        assertTrue(new File(shared, "CalnolinScan/" + second.getName()).exists());
        assertEquals(5, shadowOf(next).getResultCode());
    }
}
