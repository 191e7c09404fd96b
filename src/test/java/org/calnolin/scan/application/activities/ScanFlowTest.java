package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.calnolin.scan.application.R;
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
import org.robolectric.util.ReflectionHelpers;

import standin.EsclScanner;

/** The scan result screen reached from the app's start against the stand-in scanner (issue 10). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ScanFlowTest {
    private Application app;
    private EsclScanner scanner;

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
        if (DetailFlow.dialog() != warning && DetailFlow.dialog().getTitleView().getText().toString()
                .equals(detail.getString(R.string.manual_two_sided_guidance_dialog_title))) {
            DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        }
        Intent[] result = new Intent[1];
        DetailFlow.waitUntil(() -> (result[0] = DetailFlow.started(detail, ScanResultActivity.class)) != null);
        return result[0];
    }

    private static ScanResultActivity open(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private static RecyclerView.Adapter<?> list(ScanResultActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.scan_result_list)).getAdapter();
    }

    @Test
    public void scannedPagesAreListedAndDoneEndsTheDetailScreen() throws Exception {
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        Intent resultIntent = scan(detail);
        ScanResultActivity result = open(resultIntent);

        DetailFlow.waitUntil(() -> list(result).getItemCount() == 1);
        File page = FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[0];
        assertEquals(page.getName(), ((TextView) ScanResultTest.row(result, 0).findViewById(R.id.file_name)).getText().toString());
        assertTrue(page.length() > 0);

        // The "done" result of Save closes the detail screen too.
        shadowOf(detail).receiveResult(resultIntent, 5, null);
        assertTrue(detail.isFinishing());
        assertEquals(5, shadowOf(detail).getResultCode());
    }

    @Test
    public void addMoreScansKeepsThePagesOfTheJob() throws Exception {
        DetailFlow.addScanner(app, scanner.start(0));
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        Intent firstIntent = scan(detail);
        ScanResultActivity first = open(firstIntent);
        DetailFlow.waitUntil(() -> list(first).getItemCount() == 1);

        TestSupport.clickLink(first.findViewById(R.id.add_another_scans));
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
        while (!(options = shadowOf(detail).getNextStartedActivity()).getComponent().getClassName().equals(ScanMoreOptionsActivity.class.getName())) {
        }
        ScanMoreOptionsActivity more = Robolectric.buildActivity(ScanMoreOptionsActivity.class, options).setup().get();
        more.findViewById(R.id.ask_to_continue_after_scanning_switch).performClick();

        Intent firstIntent = scan(detail);
        ScanResultActivity first = open(firstIntent);
        assertEquals(app.getString(R.string.continue_confirm_message), DetailFlow.dialog().getContentView().getText().toString());
        DetailFlow.press(DetailFlow.dialog(), DialogAction.NEGATIVE);
        assertEquals(2, shadowOf(first).getResultCode());
        shadowOf(detail).receiveResult(firstIntent, 2, shadowOf(first).getResultIntent());

        ScanResultActivity second = open(scan(detail));
        assertEquals(2, FileHelper.getFilesSortedByDate(FileHelper.getCombineDirectory(app)).length);
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        DetailFlow.waitUntil(() -> list(second).getItemCount() == 1);
        File pdf = FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app))[0];
        assertEquals(2, ScanResultTest.pageCount(pdf));
    }

    /** Fronts scanned from the ADF, the guidance, the backs scanned: what the result screen ends with. */
    private ScanResultActivity manualTwoSided(boolean combine) throws Exception {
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
        assertEquals(2, FileHelper.getFilesSortedByDate(FileHelper.getManualFrontSideDirectory(app)).length);
        MaterialDialog guidance = DetailFlow.dialog();
        assertEquals(app.getString(R.string.manual_two_sided_guidance_back_dialog_content), guidance.getContentView().getText().toString());

        // The stack turned over and put back into the feeder.
        scanner.loadAdf(2);
        // The screen's status poll sees the loaded feeder.
        DetailFlow.waitUntil(() -> {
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
        assertEquals(4, ScanResultTest.pageCount(pdf));
    }

    @Test
    public void manualTwoSidedKeepsSinglePagesWhenNotCombined() throws Exception {
        ScanResultActivity result = manualTwoSided(false);
        DetailFlow.waitUntil(() -> list(result).getItemCount() == 4);
        assertEquals(4, FileHelper.getFilesSortedByDate(FileHelper.getBaseDirectory(app)).length);
    }
}
