package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.InputStream;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.FileHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Picker mode (issue 14): scanning for another app that asked with ACTION_GET_CONTENT. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultPickerTest {

    private Application app;
    private File scanFolder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStatics();
        scanFolder = FileHelper.getBaseDirectory(app);
    }

    private Intent pickerResultIntent(boolean multiple, File... files) {
        return new Intent(app, ScanResultActivity.class)
                .putExtra("org.calnolin.scan.application.SCANNER_ID", "no-such-scanner")
                .putExtra("org.calnolin.scan.application.SCAN_SETTINGS", ScanResultTest.settings(false, false))
                .putExtra("org.calnolin.scan.application.SCANNED_FILES", files)
                .putExtra("org.calnolin.scan.application.PICKER_MODE", true)
                .putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", multiple)
                .putExtra("org.calnolin.scan.application.SCAN_MODE", 0)
                .putExtra("org.calnolin.scan.application.BACK_PRESSED", false);
    }

    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private long readLength(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            long length = 0;
            while (in.read() != -1) {
                length++;
            }
            return length;
        }
    }

    @Test
    public void singlePickerKeepsTheFirstPageAndAttachesIt() throws Exception {
        File first = ScanResultTest.jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = ScanResultTest.jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = ScanResultTest.start(pickerResultIntent(false, first, second));

        Button attach = activity.findViewById(R.id.bottom_button);
        assertEquals(app.getString(R.string.attach), attach.getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.scan_result_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_picker_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_another_scans).getVisibility());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.scan_result_save).isVisible());
        assertFalse(menu.findItem(R.id.scan_result_share).isVisible());

        attach.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("org.calnolin.scan.application.RESULT_ACTION", result.getAction());
        assertEquals("image/jpeg", result.getType());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(first.length(), readLength(result.getData()));
    }

    @Test
    public void multiplePickerReturnsEverySelectedPageAsClipData() throws Exception {
        File first = ScanResultTest.jpeg(scanFolder, "2026_12_16_010101.jpg");
        File second = ScanResultTest.jpeg(scanFolder, "2026_12_16_010102.jpg");
        ScanResultActivity activity = ScanResultTest.start(pickerResultIntent(true, first, second));
        activity.findViewById(R.id.bottom_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipData clips = result.getClipData();
        assertEquals(2, clips.getItemCount());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(first.length() + second.length(), readLength(clips.getItemAt(0).getUri()) + readLength(clips.getItemAt(1).getUri()));
    }
}
