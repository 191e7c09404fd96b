/*
 * Shared base for the saved files tests. startAsANewProcess clears static state so each test
 * begins like a new process. The helpers start HomeActivity, switch to the saved files tab, read
 * its rows and path bar, and press rows, popup items, menu items and dialog buttons. Almost every
 * action ends in settle, which alternately drains the main looper and checks the app's pool
 * threads, so checks see finished work. folder and file build fixtures on disk, and the two
 * scenario methods run longer flows over a root folder that the subclass supplies.
 */
package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.adapters.FolderPathRecyclerViewAdapter;
import org.calnolin.scan.application.helpers.ContentHelper;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The saved files tab of HomeActivity as a user sees it: its rows, path bar, menus and dialogs.
 */
abstract class SavedFilesScreen {
    /**
     * One day in milliseconds; for example now - 3 * DAY lands three days back, under its own date
     * header.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Fixed per test instance, so fixture times and expected date headers agree.
     */
    final long now = System.currentTimeMillis();
    HomeActivity mHome;

    @Before
    public void startAsANewProcess() throws Exception {
        // The saved files screens keep their place in statics, and the file provider its paths.
        for (Class<?> type : Arrays.asList(SavedFilesFragment.class, FolderPathRecyclerViewAdapter.class, ContentHelper.class,
                FileHelper.class, FileProvider.class)) {
            // Each of these classes keeps state in statics that would otherwise carry from one
            // test to the next in the same JVM.
            resetStatics(type);
        }
        FreshApp.forget();
    }

    @After
    public void closeDatabase() {
        FreshApp.forget();
    }

    /** From the app's start (MainActivity), the home screen's second tab. */
    void openSavedFiles() {
        startHome();
        savedFilesTab();
    }

    void startHome() {
        // The scanners tab opens first; it looks for Wi-Fi Direct scanners only when that is on.
        PreferencesUtility.setWifiDirectEnabled(RuntimeEnvironment.getApplication(), false);
        mHome = ScannersFragmentTest.startHome();
    }

    void savedFilesTab() {
        ((TabLayout) mHome.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
    }

    void selectStarredTab(int tab) {
        SavedFilesMainFragment main = (SavedFilesMainFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ((TabLayout) main.requireView().findViewById(R.id.tbl_sliding)).getTabAt(tab).select();
        settle();
    }

    SavedFilesFragment list() {
        // frame_container holds the main fragment, and its child frm_container holds the list
        // fragment.
        SavedFilesMainFragment main = (SavedFilesMainFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return (SavedFilesFragment) main.getChildFragmentManager().findFragmentById(R.id.frm_container);
    }

    View view(int id) {
        return list().requireView().findViewById(id);
    }

    /** Folder and file names with the date headers between them, as listed. */
    List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (View row : children(R.id.saved_file_list)) {
            TextView text = row.findViewById(R.id.saved_file_name);
            // A row holds either a file or folder name or a date header title.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.section_header_title)).getText().toString());
        }
        return texts;
    }

    /** The rows in name order, for files a copy or move just wrote anew. */
    List<String> sortedRows() {
        List<String> rows = rows();
        Collections.sort(rows);
        return rows;
    }

    List<String> pathBar() {
        List<String> texts = new ArrayList<>();
        for (View item : children(R.id.folder_path)) {
            texts.add(((TextView) item.findViewById(R.id.folder_path_field_name)).getText().toString());
        }
        return texts;
    }

    private List<View> children(int listId) {
        // Settles first, so pending adapter updates reach the list before layout.
        settle();
        RecyclerView list = (RecyclerView) view(listId);
        // The list is measured and laid out by hand at 1080 by 8000 pixels so it binds its rows;
        // only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    View row(String name) {
        for (View row : children(R.id.saved_file_list)) {
            TextView text = row.findViewById(R.id.saved_file_name);
            // Date header rows have no saved_file_name view and are skipped.
            if (text != null && text.getText().toString().equals(name)) {
                return row;
            }
        }
        // The message lists the rows that were present.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    void open(String name) {
        row(name).performClick();
        settle();
    }

    void click(String name, int id) {
        row(name).findViewById(id).performClick();
        settle();
    }

    void fileMenu(String name, int itemId) {
        click(name, R.id.option_saved_file);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item, the way a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle();
    }

    void menu(int itemId) {
        shadowOf(mHome).clickMenuItem(itemId);
        settle();
    }

    MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's text box and presses its positive button. */
    void enter(int editTextId, String text) {
        ((EditText) dialog().findViewById(editTextId)).setText(text);
        // If the entry is rejected, this dialog stays the latest one, so dialogError reads its
        // message.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    CharSequence dialogError() {
        return ((TextInputLayout) dialog().findViewById(R.id.text_input_layout)).getError();
    }

    void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    void bottomButton() {
        view(R.id.bottom_button).performClick();
        settle();
    }

    String day(long time) {
        // Truncating to the start of the day gives one header text for every time within that day.
        return Utils.getDate(mHome, Utils.truncate(new Date(time)));
    }

    /** Lets the background executors and the main looper run until both are quiet. */
    static void settle() {
        // Ends after five passes in a row find both sides quiet, or after 1000 passes in any case,
        // so a busy app fails later checks instead of hanging.
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !executorsBusy();
            // Advancing the looper clock by 300 ms each pass also runs delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                // A short real sleep lets pool threads make progress, since they run on real time,
                // not on the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Any busy pass resets the count, so the five quiet passes must be consecutive.
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** The app's executors run their work on "pool-" threads, which wait when they are done. */
    private static boolean executorsBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Idle pool workers wait, so only RUNNABLE counts as busy; every thread named pool- in
            // the JVM is considered.
            if (thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    static File folder(File parent, String name) {
        File folder = new File(parent, name);
        // mkdirs returns false when the folder already exists, so a duplicate fixture fails here.
        assertTrue(folder.mkdirs());
        return folder;
    }

    static File file(File parent, String name, long modified) throws Exception {
        File file = new File(parent, name);
        Files.write(file.toPath(), ("content of " + name).getBytes());
        // The list dates and groups files by this time.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            // Final collections and maps are emptied in place; other final fields are left as they
            // are.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(modifiers)) {
                // Non-final fields return to 0, false or null according to their type.
                field.set(null, field.getType() == int.class ? 0 : field.getType() == boolean.class ? false : null);
            }
        }
    }

    /** On a folder holding Receipts (with inside.pdf) and Receipts archive: copies Receipts into Receipts archive. */
    void copyReceiptsIntoReceiptsArchive(File root) {
        fileMenu("Receipts", R.id.copy_saved_file_item);
        open("Receipts archive");
        // Like move, copy is completed by opening the target folder and pressing the bottom
        // button.
        bottomButton();
        assertTrue(new File(root, "Receipts archive/Receipts/inside.pdf").exists());
    }

    /**
     * On a folder holding Archive, a.pdf, b.pdf and c.pdf: select all and none, share two, copy two into Archive,
     * delete them there, then move two into Archive.
     */
    void selectShareCopyDeleteAndMove(File root) {
        CheckBox selectAll = (CheckBox) view(R.id.select_all_saved_files_checkbox);
        selectAll.performClick();
        // Only .pdf rows are checked, so the date header and the Archive folder never count.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"), checkedRows());
        selectAll.performClick();
        assertEquals(Collections.emptyList(), checkedRows());

        click("a.pdf", R.id.saved_file_checkbox);
        click("b.pdf", R.id.saved_file_checkbox);
        menu(R.id.share_saved_file);
        Intent share = shadowOf(mHome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Two selected files give two streams in one send.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menu(R.id.copy_saved_file);
        open("Archive");
        bottomButton();
        // The list now shows Archive's contents; sorting makes the check ignore the date order of
        // the fresh copies.
        assertEquals(Arrays.asList(day(now), "a.pdf", "b.pdf"), sortedRows());

        click("a.pdf", R.id.saved_file_checkbox);
        click("b.pdf", R.id.saved_file_checkbox);
        menu(R.id.delete_saved_file);
        confirm();
        // Deleting both from Archive leaves it empty, with no date header either.
        assertEquals(Collections.emptyList(), rows());

        // Back returns to the root, where a.pdf, b.pdf and c.pdf are still present because only
        // the copies were deleted.
        mHome.getOnBackPressedDispatcher().onBackPressed();
        click("b.pdf", R.id.saved_file_checkbox);
        click("c.pdf", R.id.saved_file_checkbox);
        menu(R.id.move_saved_file);
        open("Archive");
        bottomButton();
        assertEquals(Arrays.asList(day(now), "b.pdf", "c.pdf"), sortedRows());
        // The move removed c.pdf from the root, unlike the copy before.
        assertFalse(new File(root, "c.pdf").exists());
    }

    private List<String> checkedRows() {
        List<String> checked = new ArrayList<>();
        for (String name : rows()) {
            if (name.endsWith(".pdf") && ((CheckBox) row(name).findViewById(R.id.saved_file_checkbox)).isChecked()) {
                checked.add(name);
            }
        }
        return checked;
    }
}
