package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertArrayEquals;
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
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.FolderDocumentsProvider;
import org.calnolin.scan.application.fragments.SavedFilesFragment;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.library.discovery.AdvertisedStandIn;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Picker mode: another app starts MainActivity with ACTION_GET_CONTENT and gets the pages back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PickerModeTest {

    private Application app;
    private AdvertisedStandIn standIn;
    private HomeActivity home;
    /**
     * Controllers in the order they were built; tearDown reverses the list so the last opened
     * screen is destroyed first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before Retrofit is first used in this sandbox, so scanner responses are
        // delivered on the main thread the screens read them from.
        DetailFlow.deviceCallbacks();
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStatics();
        standIn = new AdvertisedStandIn(app);
        // Advertised under the name openScanner searches the home list for, with the scanner's own
        // UUID.
        standIn.advertise("Stand-in", standIn.scanner.getUuid(), true);
        // The saved files screens keep their place in statics.
        SavedFilesFragment.resetFilesSelectedDF();
        SavedFilesFragment.setDequesDF();
        SavedFilesFragment.resetRootFileDF();
    }

    @After
    public void tearDown() throws Exception {
        // The screens stop their discovery and status polling, which would otherwise outlive the test.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            // Each screen goes through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Stopped last, once no screen is running.
        standIn.stop();
    }

    /** The intent another app sends. */
    private static Intent getContent(boolean multiple, String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // With no types given, no EXTRA_MIME_TYPES extra is added, as when the caller accepts any
        // type.
        return mimeTypes.length == 0 ? intent : intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }

    /** The started activity, built. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the idle afterwards lets work posted during those
        // steps run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity finished, Activity starter) {
        assertTrue(finished.isFinishing());
        // The result is delivered with the finished activity's own start intent, so it matches the
        // request the starter made.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Decodes with the platform charset; the file contents checked here are plain ASCII.
            return new String(in.readAllBytes());
        }
    }

    /**
     * Ten rounds of 300 ms of looper time and 20 ms of real sleep: 3 s of posted work, with real
     * time for background threads to post back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
    }

    /**
     * Rows are found by their saved_file_name text; this throws rather than returning null, so
     * callers need no null check.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.saved_file_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void savedFileIsPickedAndAttached() throws Exception {
        // The folder the user chose for the saved files on an earlier start.
        File storage = Files.createTempDirectory("storage").toFile();
        File folder = new File(storage, "CalnolinScan");
        folder.mkdirs();
        Files.write(new File(folder, "receipt.pdf").toPath(), "receipt".getBytes());
        Files.write(new File(folder, "letter.pdf").toPath(), "letter".getBytes());
        // The served tree, its persisted permission and the stored path make the app treat this
        // folder as the one already chosen.
        Uri tree = FolderDocumentsProvider.serve(storage, "CalnolinScan");
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferencesUtility.setStoragePath(app, tree.toString());

        MainActivity main = TestSupport.startMain(getContent(false));
        home = open(HomeActivity.class, DetailFlow.started(main, HomeActivity.class));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Listing the folder goes through the content resolver, so the looper is run for a while
        // before the views are read.
        settle();
        Fragment savedFiles = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The file list lives in a child fragment inside frm_container of the tab's fragment.
        View list = savedFiles.getChildFragmentManager().findFragmentById(R.id.frm_container).requireView();
        TextView attach = list.findViewById(R.id.bottom_button);
        // In picker mode the bottom button reads Attach.
        assertEquals(app.getString(R.string.attach), attach.getText().toString());

        View checkbox = row(list.findViewById(R.id.saved_file_list), "receipt.pdf").findViewById(R.id.saved_file_checkbox);
        // The selection checkbox is shown on each row in picker mode.
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        checkbox.performClick();
        attach.performClick();
        // Home finishes with the picked file; its result goes to main, which must pass it on to
        // the caller.
        returnResult(home, main);

        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // The read grant lets the calling app open the URI; the type and content show that
        // receipt.pdf, not letter.pdf, was returned.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/pdf", result.getType());
        assertEquals("receipt", read(result.getData()));
        assertTrue(main.isFinishing());
    }

    /** From the app's start to the stand-in's detail screen, its capabilities loaded. */
    private ScannerDetailActivity openScanner(MainActivity main) throws InterruptedException {
        home = open(HomeActivity.class, DetailFlow.started(main, HomeActivity.class));
        RecyclerView list = home.findViewById(R.id.scanner_list);
        // Discovery runs in the background, so the test waits until the advertised row appears.
        AdvertisedStandIn.waitFor(() -> DetailFlow.row(list, "Stand-in") != null);
        DetailFlow.row(list, "Stand-in").performClick();
        ScannerDetailActivity detail = open(ScannerDetailActivity.class, DetailFlow.started(home, ScannerDetailActivity.class));
        Spinner formats = detail.findViewById(R.id.file_format);
        // Waits until loading ends and the format spinner has at least one entry, meaning the
        // capabilities have been applied.
        AdvertisedStandIn.waitFor(() -> detail.findViewById(R.id.scanner_loading_indicator).getVisibility() == View.GONE
                && formats.getAdapter() != null && formats.getAdapter().getCount() > 0);
        return detail;
    }

    /** Scan, and the result screen it opens with the pages. */
    private ScanResultActivity scan(ScannerDetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.initiate_scan_button).performClick();
        // The stand-in is not a certified scanner: the warning's Scan goes on.
        DetailFlow.press(DetailFlow.dialog(), DialogAction.POSITIVE);
        Intent[] intent = new Intent[1];
        // Once intent[0] is set the || stops evaluating, so started is not called again and cannot
        // drain later intents.
        AdvertisedStandIn.waitFor(() -> intent[0] != null || (intent[0] = DetailFlow.started(detail, ScanResultActivity.class)) != null);
        ScanResultActivity result = open(ScanResultActivity.class, intent[0]);
        // The pages are added 500 ms after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return result;
    }

    @Test
    public void singlePageIsScannedAndAttached() throws Exception {
        MainActivity main = TestSupport.startMain(getContent(false));
        ScannerDetailActivity detail = openScanner(main);
        ScanResultActivity result = scan(detail);
        TextView attach = result.findViewById(R.id.bottom_button);
        assertEquals(app.getString(R.string.attach), attach.getText().toString());
        attach.performClick();
        // Results go back one hop at a time, and each returnResult checks that the finishing
        // screen is actually finishing.
        returnResult(result, detail);
        returnResult(detail, home);
        returnResult(home, main);

        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent picked = shadowOf(main).getResultIntent();
        assertTrue((picked.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A single page comes back in getData with no ClipData.
        assertEquals(null, picked.getClipData());
        assertEquals("content", picked.getData().getScheme());
        // "%PDF" is the header of a PDF file, so the page was written as PDF.
        assertTrue(read(picked.getData()).startsWith("%PDF"));
    }

    @Test
    public void severalPagesAreScannedAndAttachedAsClipData() throws Exception {
        standIn.scanner.platen = false;
        // Two pages in the feeder, so one scan yields two pages.
        standIn.scanner.loadAdf(2);
        // EXTRA_ALLOW_MULTIPLE is true, so more than one file may come back.
        MainActivity main = TestSupport.startMain(getContent(true));
        ScannerDetailActivity detail = openScanner(main);
        // Not combined into one document: each page is a file of its own.
        CheckBox combine = detail.findViewById(R.id.combine_to_single_document_checkbox);
        // Combining is on by default; the click turns it off.
        assertTrue(combine.isChecked());
        combine.performClick();
        ScanResultActivity result = scan(detail);
        result.findViewById(R.id.bottom_button).performClick();
        returnResult(result, detail);
        returnResult(detail, home);
        returnResult(home, main);

        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent picked = shadowOf(main).getResultIntent();
        assertTrue((picked.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ClipData pages = picked.getClipData();
        // Each page comes back as its own ClipData item, two in all, and every one is a PDF.
        assertEquals(2, pages.getItemCount());
        for (int i = 0; i < pages.getItemCount(); i++) {
            assertTrue(read(pages.getItemAt(i).getUri()).startsWith("%PDF"));
        }
    }

    @Test
    public void pdfOnlyCallerIsOfferedOnlyPdf() throws Exception {
        // The caller accepts only PDF, so the format list is cut to that one entry.
        MainActivity main = TestSupport.startMain(getContent(false, "application/pdf"));
        Spinner formats = openScanner(main).findViewById(R.id.file_format);
        assertEquals(1, formats.getAdapter().getCount());
        assertEquals(DocumentFormat.PDF, formats.getAdapter().getItem(0));
    }

    @Test
    public void saveStoresACopyInTheChosenFolder() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        File folder = new File(storage, "Copies");
        folder.mkdirs();
        Uri tree = FolderDocumentsProvider.serve(storage, "Copies");
        // Registers the temp folder as the primary, mounted, emulated storage volume.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal storage", Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        MainActivity main = TestSupport.startMain(getContent(false));
        ScanResultActivity result = scan(openScanner(main));
        Menu menu = new RoboMenu(result);
        // Both menu callbacks are called by hand to fill a RoboMenu; in picker mode Save is
        // visible and Share is hidden.
        result.onCreateOptionsMenu(menu);
        result.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.scan_result_save).isVisible());
        assertFalse(menu.findItem(R.id.scan_result_share).isVisible());

        shadowOf(result).clickMenuItem(R.id.scan_result_save);
        // The user chooses the folder.
        Intent chooseFolder = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooseFolder.getAction());
        // Answers the folder request with the served tree, as the system folder picker would.
        shadowOf(result).receiveResult(chooseFolder, Activity.RESULT_OK, new Intent().setData(tree));

        // The first scanned file in the result screen's intent must match, byte for byte, the only
        // file now in the folder.
        File page = (File) ((Object[]) result.getIntent().getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES"))[0];
        File[] copies = folder.listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(copies[0].toPath()));
    }
}
