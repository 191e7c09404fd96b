/*
 * Runs a picker-mode scan whose intent carries no EXTRA_ALLOW_MULTIPLE against an EsclScanner
 * server holding two pages in its feeder. It checks that only the first page reaches the result
 * screen and that the screen explains why. Setup resets statics, prepares the app through
 * DetailFlow.freshApp, and stores a manual scanner at the port that start returns. The test then
 * walks MainActivity, HomeActivity and ScannerDetailActivity, building each one from the intent
 * its predecessor started. It picks the feeder and JPEG, confirms the scan dialog, and opens the
 * result screen from the intent the detail screen sends.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

import org.calnolin.scan.application.R;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.EsclScanner;

/** Picker mode without multiple: of several scanned pages only the first can go back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PickerFlowTest {
    private Application app;
    private EsclScanner scanner;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStatics();
        app = DetailFlow.freshApp();
        scanner = new EsclScanner();
        // The port returned by start becomes the scanner's address on 127.0.0.1.
        DetailFlow.addScanner(app, scanner.start(0));
    }

    @After
    public void tearDown() {
        scanner.stop();
    }

    /**
     * Unlike DetailFlow.row, this takes the first scanner row whatever its name. Measuring and
     * laying out at 1000 by 2000 pixels makes the RecyclerView bind its children, since nothing
     * else lays it out in the test.
     */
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

    private static void select(ScannerDetailActivity detail, int spinnerId, Object item) {
        Spinner spinner = detail.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are matched with equals against the adapter's values, such as InputSource.Adf,
            // not against their display text.
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // Idles so work posted by the selection runs before the next choice is made.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the scanner does not offer the requested option.
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void singlePickerKeepsTheFirstOfSeveralPagesAndSaysWhy() throws Exception {
        // Two pages in the feeder: more than a single-file picker can return.
        scanner.loadAdf(2);
        // No EXTRA_ALLOW_MULTIPLE extra, so the caller accepts one file.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, DetailFlow.started(main, HomeActivity.class)).setup().get();
        RecyclerView scanners = home.findViewById(R.id.scanner_list);
        DetailFlow.waitUntil(() -> scannerRow(scanners) != null);
        scannerRow(scanners).performClick();
        ScannerDetailActivity detail = Robolectric.buildActivity(ScannerDetailActivity.class,
                DetailFlow.started(home, ScannerDetailActivity.class)).setup().get();
        // Waits for both the hidden loading indicator and a format adapter, so select has options
        // to search.
        DetailFlow.waitUntil(() -> detail.findViewById(R.id.scanner_loading_indicator).getVisibility() == View.GONE
                && ((Spinner) detail.findViewById(R.id.file_format)).getAdapter() != null);
        select(detail, R.id.scanner_input_sources, InputSource.Adf);
        select(detail, R.id.file_format, DocumentFormat.JPEG);

        detail.findViewById(R.id.initiate_scan_button).performClick();
        // Confirms the dialog that appears after the scan button before the scan goes on.
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; each started call drains
        // other intents, so polling repeats until the result screen's intent appears.
        DetailFlow.waitUntil(() -> (started[0] = DetailFlow.started(detail, ScanResultActivity.class)) != null);
        // The scanner delivered both pages; the cut to one happens on the result screen.
        assertEquals(2, ((Object[]) started[0].getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES")).length);
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, started[0]).setup().get();
        RecyclerView pages = result.findViewById(R.id.scan_result_list);
        DetailFlow.waitUntil(() -> pages.getAdapter().getItemCount() > 0);

        // Only one page is listed and adding more scans is hidden; the info dialog's text is
        // formatted with the page count 2.
        assertEquals(1, pages.getAdapter().getItemCount());
        assertEquals(View.GONE, result.findViewById(R.id.add_another_scans).getVisibility());
        result.findViewById(R.id.single_picker_info).performClick();
        assertEquals(app.getString(R.string.scan_result_single_upload_text, 2), DetailFlow.dialog().getContentView().getText().toString());
    }
}
