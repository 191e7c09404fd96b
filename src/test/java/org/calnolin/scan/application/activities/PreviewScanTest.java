/*
 * Runs the preview flow end to end against a local eSCL scanner that records each scan request.
 * The size "Define on preview" turns the detail screen's scan button into a Preview button, which
 * opens the preview screen. That screen fetches a low-resolution image of the whole platen, and
 * touch drags on the crop view pick the region the final scan must request. The result codes
 * passed back afterwards check that the preview screen forwards the result screen's answer, and
 * that Back leaves the detail screen in preview mode.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.views.cropview.CropImageView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.EsclScanner;

/** Preview the platen, choose a region on it, scan that region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "retrofit2")
public class PreviewScanTest {
    private EsclScanner scanner;

    @Before
    public void setUp() throws Exception {
        scanner = new EsclScanner();
        // The detail screen opened by the test can only find the scanner after this registration,
        // so it has to happen before openLoadedDetail.
        DetailFlow.addScanner(DetailFlow.freshApp(), scanner.start(0));
    }

    @After
    public void tearDown() {
        scanner.stop();
    }

    /** From the detail screen with the size "Define on preview": the preview screen it opens. */
    private static PreviewScanActivity openPreview(ScannerDetailActivity detail) throws InterruptedException {
        // The first dialog after the click is the uncertified-scanner warning, and the preview
        // activity is started only once it is accepted. Robolectric records started activities
        // instead of launching them, so the recorded intent is built into a running
        // PreviewScanActivity here.
        detail.findViewById(R.id.initiate_scan_button).performClick();
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        Intent preview = DetailFlow.started(detail, PreviewScanActivity.class);
        return Robolectric.buildActivity(PreviewScanActivity.class, preview).setup().get();
    }

    /**
     * Sends down, move and up as one gesture, 50 ms apart: the crop view sees a grab at the from
     * point and a release at the to point.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void previewThenScanTheChosenRegion() throws Exception {
        ScannerDetailActivity detail = DetailFlow.openLoadedDetail();
        Spinner sizes = detail.findViewById(R.id.scan_sizes);
        // There is no break, so the last entry labelled "Define on preview" wins; if none matches,
        // the selection stays as it was.
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            if (((TextView) sizes.getAdapter().getView(i, null, sizes)).getText().toString().equals("Define on preview")) {
                sizes.setSelection(i);
            }
        }
        // The button's label changes asynchronously once the size is applied, so the test waits
        // before clicking.
        DetailFlow.waitUntil(() -> ((Button) detail.findViewById(R.id.initiate_scan_button)).getText().toString().equals("Preview"));

        PreviewScanActivity preview = openPreview(detail);
        CropImageView crop = preview.findViewById(R.id.cropImageView);
        DetailFlow.waitUntil(() -> crop.getDrawable() != null);
        assertEquals(View.GONE, preview.findViewById(R.id.scan_preview_progress_bar).getVisibility());
        // The preview request covers the full width of 2550 at 75 dpi, whatever region is chosen
        // later.
        assertEquals("Preview", scanner.getLastSettings().elements.get("Intent"));
        assertEquals(Integer.valueOf(2550), scanner.getLastSettings().width);
        assertEquals(Integer.valueOf(75), scanner.getLastSettings().xResolution);

        // The corners dragged to a quarter and three quarters of the image: the middle half.
        RectF image = new RectF(crop.getDrawable().getBounds());
        // Maps the drawable's bounds into view coordinates, so the touches land on the image's
        // displayed corners even when it is scaled or offset in the view.
        crop.getImageMatrix().mapRect(image);
        drag(crop, image.left, image.top, image.left + image.width() / 4, image.top + image.height() / 4);
        drag(crop, image.right, image.bottom, image.left + image.width() * 3 / 4, image.top + image.height() * 3 / 4);
        preview.findViewById(R.id.initiate_scan_button).performClick();

        Intent[] result = new Intent[1];
        DetailFlow.waitUntil(() -> (result[0] = DetailFlow.started(preview, ScanResultActivity.class)) != null);
        EsclScanner.ScanRequest region = scanner.getLastSettings();
        // Worked example: half of 2550 is 1275 and a quarter is 637.5, seen as 637. In the same
        // way, 1754 and 877 are a half and a quarter of one height. The tolerance of 3 absorbs
        // rounding between touch pixels and scanner units.
        assertEquals(1275, region.width, 3);
        assertEquals(1754, region.height, 3);
        assertEquals(637, region.xOffset, 3);
        assertEquals(877, region.yOffset, 3);
        assertEquals(1, ((Object[]) result[0].getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES")).length);
        // The result screen's answer goes back to the detail screen.
        shadowOf(preview).receiveResult(result[0], 5, null);
        // Code 5, delivered to the preview screen above, must become its own result code, and the
        // screen must finish.
        assertEquals(5, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // Back from a preview: the detail screen stays, in the mode it was in.
        PreviewScanActivity again = openPreview(detail);
        again.onBackPressed();
        // Back finishes with code 3 and SCAN_MODE 0 in the result intent. The detail screen then
        // receives both and must stay open.
        assertEquals(3, shadowOf(again).getResultCode());
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("org.calnolin.scan.application.SCAN_MODE", -1));
        shadowOf(detail).receiveResult(again.getIntent(), 3, shadowOf(again).getResultIntent());
        assertFalse(detail.isFinishing());
        assertEquals("Preview", ((Button) detail.findViewById(R.id.initiate_scan_button)).getText().toString());
    }
}
