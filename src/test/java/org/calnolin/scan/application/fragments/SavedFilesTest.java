package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.helpers.ContentHelper;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The saved files tab of HomeActivity in file mode: below Android 10 with storage permission, over
 * FileHelper.getSaveDirectory().
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final int mSdk = Build.VERSION.SDK_INT;
    private File mRoot;
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        resetStatics(SavedFilesFragment.class);
        resetStatics(PreferencesUtility.class);
        ContentHelper.setPickedDir(null);
        forgetDatabase();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mRoot = FileHelper.getSaveDirectory();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
        forgetDatabase();
    }

    @Test
    public void browsesFoldersThenFilesByDateAndStepsBackUp() throws Exception {
        long now = System.currentTimeMillis();
        File receipts = folder(mRoot, "Receipts");
        file(mRoot, "today.pdf", now);
        file(mRoot, "older.jpg", now - 3 * DAY);
        file(receipts, "inside.pdf", now);

        openSavedFiles();
        assertEquals(Arrays.asList("Receipts", day(now), "today.pdf", day(now - 3 * DAY), "older.jpg"), rows());
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());

        row("Receipts").performClick();
        assertEquals(Arrays.asList(day(now), "inside.pdf"), rows());
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());

        mHome.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Arrays.asList("Receipts", day(now), "today.pdf", day(now - 3 * DAY), "older.jpg"), rows());
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());

        mHome.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(mHome.isFinishing());
    }

    private void openSavedFiles() {
        // The scanners tab opens first; it looks for Wi-Fi Direct scanners only when that is on.
        PreferencesUtility.setWifiDirectEnabled(RuntimeEnvironment.getApplication(), false);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) mHome.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
    }

    private SavedFilesFragment list() {
        SavedFilesMainFragment main = (SavedFilesMainFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return (SavedFilesFragment) main.getChildFragmentManager().findFragmentById(R.id.frm_container);
    }

    private List<String> rows() {
        return texts(R.id.saved_file_list, R.id.saved_file_name, R.id.section_header_title);
    }

    private List<String> pathBar() {
        return texts(R.id.folder_path, R.id.folder_path_field_name, 0);
    }

    private List<String> texts(int listId, int textId, int otherTextId) {
        settle();
        RecyclerView list = list().requireView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text == null && otherTextId != 0) {
                text = list.getChildAt(i).findViewById(otherTextId);
            }
            texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }

    private View row(String name) {
        RecyclerView list = list().requireView().findViewById(R.id.saved_file_list);
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.saved_file_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Lets the background executors and the main looper run until both are quiet. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String day(long time) {
        return org.calnolin.scan.application.helpers.Utils.getDate(mHome, org.calnolin.scan.application.helpers.Utils.truncate(new java.util.Date(time)));
    }

    private static File folder(File parent, String name) {
        File folder = new File(parent, name);
        assertTrue(folder.mkdirs());
        return folder;
    }

    private static File file(File parent, String name, long modified) throws Exception {
        File file = new File(parent, name);
        Files.write(file.toPath(), ("content of " + name).getBytes());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** The list keeps its place in statics across screens; each test starts as a new process would. */
    static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            field.set(null, fieldType == List.class ? new ArrayList<>() : fieldType == Set.class ? new HashSet<>()
                    : fieldType == java.util.Deque.class ? new ArrayDeque<>() : fieldType == int.class ? 0 : null);
        }
    }

    static void forgetDatabase() throws Exception {
        Field instance = DatabaseStorage.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseStorage) instance.get(null)).close();
        }
        instance.set(null, null);
    }
}
