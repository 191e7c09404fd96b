package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.FolderDocumentsProvider;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import standin.EsclScanner;

/** Picker mode (issue 14) as another app starts it: ACTION_GET_CONTENT to MainActivity, against the stand-in scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PickerFlowTest {
    private Application app;
    private EsclScanner scanner;
    private MainActivity main;
    private HomeActivity home;
    private ScannerDetailActivity detail;
    private Intent homeIntent;
    private Intent detailIntent;
    private Intent resultIntent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStatics();
        app = DetailFlow.freshApp();
        scanner = new EsclScanner();
        DetailFlow.addScanner(app, scanner.start(0));
    }

    @After
    public void tearDown() {
        scanner.stop();
    }

    /** The caller's request, then the scanners tab and a tap on the scanner. */
    private void openDetail(Intent request) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class, request).setup().get();
        homeIntent = DetailFlow.started(main, HomeActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        RecyclerView list = home.findViewById(R.id.scanner_list);
        DetailFlow.waitUntil(() -> scannerRow(list) != null);
        scannerRow(list).performClick();
        detailIntent = DetailFlow.started(home, ScannerDetailActivity.class);
        detail = Robolectric.buildActivity(ScannerDetailActivity.class, detailIntent).setup().get();
        DetailFlow.waitUntil(() -> detail.findViewById(R.id.scanner_loading_indicator).getVisibility() == View.GONE
                && ((Spinner) detail.findViewById(R.id.file_format)).getAdapter() != null);
    }

    private static View scannerRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.scanner_list_item_container);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private ScanResultActivity scan() throws InterruptedException {
        detail.findViewById(R.id.initiate_scan_button).performClick();
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        Intent[] result = new Intent[1];
        DetailFlow.waitUntil(() -> (result[0] = DetailFlow.started(detail, ScanResultActivity.class)) != null);
        resultIntent = result[0];
        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, resultIntent).setup().get();
        DetailFlow.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.scan_result_list)).getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Attach: the result goes back through every screen to the caller. */
    private Intent attach(ScanResultActivity result) {
        result.findViewById(R.id.bottom_button).performClick();
        assertTrue(result.isFinishing());
        shadowOf(detail).receiveResult(resultIntent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(home).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(home.isFinishing());
        shadowOf(main).receiveResult(homeIntent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        return shadowOf(main).getResultIntent();
    }

    private long readLength(android.net.Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            long length = 0;
            while (in.read() != -1) {
                length++;
            }
            return length;
        }
    }

    private static Intent request(boolean multiple, String... mimeTypes) {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return mimeTypes.length == 0 ? request : request.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }

    @Test
    public void singlePickerKeepsTheFirstOfSeveralPagesAndSaysWhy() throws Exception {
        scanner.loadAdf(2);
        openDetail(request(false));
        select(R.id.scanner_input_sources, InputSource.Adf);
        select(R.id.file_format, DocumentFormat.JPEG);
        ScanResultActivity result = scan();

        assertEquals(1, ((RecyclerView) result.findViewById(R.id.scan_result_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, result.findViewById(R.id.add_another_scans).getVisibility());
        result.findViewById(R.id.single_picker_info).performClick();
        assertEquals(app.getString(R.string.scan_result_single_upload_text, 2), DetailFlow.dialog().getContentView().getText().toString());
    }

    private void select(int spinnerId, Object item) {
        Spinner spinner = detail.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private List<Object> formats() {
        Spinner spinner = detail.findViewById(R.id.file_format);
        List<Object> formats = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            formats.add(spinner.getAdapter().getItem(i));
        }
        return formats;
    }

    @Test
    public void multiplePickerAttachesEveryPageAsClipData() throws Exception {
        scanner.loadAdf(2);
        openDetail(request(true));
        select(R.id.scanner_input_sources, InputSource.Adf);
        select(R.id.file_format, DocumentFormat.JPEG);
        ScanResultActivity result = scan();
        DetailFlow.waitUntil(() -> ((RecyclerView) result.findViewById(R.id.scan_result_list)).getAdapter().getItemCount() == 2);

        Intent data = attach(result);
        assertEquals(2, data.getClipData().getItemCount());
        assertTrue((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(readLength(data.getClipData().getItemAt(1).getUri()) > 0);
    }

    @Test
    public void pdfOnlyRequestLeavesOnlyPdfToScanTo() throws Exception {
        openDetail(request(false, "application/pdf"));
        assertEquals(Collections.singletonList(DocumentFormat.PDF), formats());
    }

    @Test
    public void saveInPickerModeStoresACopyInTheChosenFolder() throws Exception {
        StorageManager storage = app.getSystemService(StorageManager.class);
        File shared = new File(app.getCacheDir(), "shared");
        new File(shared, "CalnolinScan").mkdirs();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", shared, "Internal storage",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        Uri tree = FolderDocumentsProvider.serve(shared, "CalnolinScan");

        openDetail(request(false));
        ScanResultActivity result = scan();
        Menu menu = new RoboMenu(result);
        result.onCreateOptionsMenu(menu);
        result.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.scan_result_save).isVisible());
        assertFalse(menu.findItem(R.id.scan_result_share).isVisible());

        shadowOf(result).clickMenuItem(R.id.scan_result_save);
        Intent picker = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(result).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        File page = FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[0];
        File copy = new File(shared, "CalnolinScan/" + page.getName());
        assertTrue(copy.exists());
        assertEquals(page.length(), copy.length());
    }
}
