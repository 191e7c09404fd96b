package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.FolderDocumentsProvider;
import org.calnolin.scan.application.fragments.SavedFilesFragment;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picker mode (issue 14): another app starts MainActivity with ACTION_GET_CONTENT and gets the pages back. */
@RunWith(RobolectricTestRunner.class)
public class PickerModeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStatics();
        // The saved files screens keep their place in statics.
        SavedFilesFragment.resetFilesSelectedDF();
        SavedFilesFragment.setDequesDF();
        SavedFilesFragment.resetRootFileDF();
    }

    /** The intent another app sends. */
    private static Intent getContent(boolean multiple, String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return mimeTypes.length == 0 ? intent : intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }

    /** The started activity, built. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity finished, Activity starter) {
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
    }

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
        Uri tree = FolderDocumentsProvider.serve(storage, "CalnolinScan");
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferencesUtility.setStoragePath(app, tree.toString());

        MainActivity main = TestSupport.startMain(getContent(false));
        HomeActivity home = open(HomeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        Fragment savedFiles = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View list = savedFiles.getChildFragmentManager().findFragmentById(R.id.frm_container).requireView();
        TextView attach = list.findViewById(R.id.bottom_button);
        assertEquals(app.getString(R.string.attach), attach.getText().toString());

        View checkbox = row(list.findViewById(R.id.saved_file_list), "receipt.pdf").findViewById(R.id.saved_file_checkbox);
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        checkbox.performClick();
        attach.performClick();
        returnResult(home, main);

        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/pdf", result.getType());
        assertEquals("receipt", read(result.getData()));
        assertTrue(main.isFinishing());
    }
}
