/*
 * Drives the saved files tab in file mode end to end with Robolectric. Each test lays out real
 * files under the save directory and opens the tab through helpers inherited from
 * SavedFilesScreen. It then acts through clicks, menus and dialogs, and checks both the listed
 * rows and the files on disk. The setup forces the SDK level to Android 9 before each test and the
 * teardown puts the captured level back, so the pair must run around every test. As the assertions
 * read them, listings show folders first, then a date header per day followed by that day's files.
 */
package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.ReadTXTFileActivity;
import org.calnolin.scan.application.helpers.FileHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The saved files tab in file mode: below Android 10 with storage permission, over
 * FileHelper.getSaveDirectory().
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest extends SavedFilesScreen {
    /**
     * Captured when the test instance is built, before fileMode overrides it, so restoreSdk can
     * put back the level the runner chose. Build.VERSION.SDK_INT is static and would otherwise
     * stay at P for later tests in the same run.
     */
    private final int mSdk = Build.VERSION.SDK_INT;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private File mRoot;

    @Before
    public void fileMode() {
        // Android 9 is below Android 10, which selects the file mode under test, where the tab
        // lists the directory itself and needs the storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // Fetched after the override; every test creates its files and folders under this
        // directory, which the tab shows as its root.
        mRoot = FileHelper.getSaveDirectory();
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    @Test
    public void browsesFoldersThenFilesByDateAndStepsBackUp() throws Exception {
        File receipts = folder(mRoot, "Receipts");
        file(mRoot, "today.pdf", now);
        file(mRoot, "older.jpg", now - 3 * DAY);
        file(receipts, "inside.pdf", now);

        openSavedFiles();
        // Folders come before the day groups, and the newer day comes first: now and now minus
        // three days give two headers, each followed by its own file.
        List<String> root = Arrays.asList("Receipts", day(now), "today.pdf", day(now - 3 * DAY), "older.jpg");
        assertEquals(root, rows());
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());

        // Opening a folder lists only its contents and extends the path bar, where every segment
        // but the last carries the separator.
        open("Receipts");
        assertEquals(Arrays.asList(day(now), "inside.pdf"), rows());
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());

        // Back first climbs to the parent folder and restores the root listing; only a second back
        // at the root leaves the screen.
        mHome.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(root, rows());
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());

        mHome.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void asksForStoragePermissionAndListsOnceGranted() throws Exception {
        file(mRoot, "scan.pdf", now);
        startHome();
        // Taken back in the system settings; the app may explain why it asks again.
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the rationale flag on, the permission message is shown enabled, so clicking it can
        // ask again.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        savedFilesTab();
        // No rows are listed while the permission is missing.
        assertEquals(Collections.emptyList(), rows());
        View message = view(R.id.request_permission_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.isEnabled());

        message.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mHome).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric does not answer permission requests on its own, so the test grants the
        // permission and then delivers the result to the activity itself; settle lets the listing
        // that follows finish.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mHome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();

        assertEquals(View.GONE, message.getVisibility());
        assertEquals(Arrays.asList(day(now), "scan.pdf"), rows());
    }

    @Test
    public void opensAFileInAViewerAndATextFileWithoutOneInTheReader() throws Exception {
        file(mRoot, "scan.pdf", now);
        Files.write(new File(mRoot, "notes.txt").toPath(), "first line\nsecond line".getBytes());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        openSavedFiles();
        row("scan.pdf").performClick();
        Intent view = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Files are handed out as content URIs from the app's file provider under its saved path,
        // not as file paths.
        assertEquals(Uri.parse("content://org.calnolin.scan.application.fileprovider/saved/scan.pdf"), view.getData());

        // Set by hand so the test can see it cleared once the reader's result comes back.
        mHome.isClickHome = true;
        row("notes.txt").performClick();
        Intent read = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ReadTXTFileActivity.class.getName(), read.getComponent().getClassName());
        ReadTXTFileActivity reader = Robolectric.buildActivity(ReadTXTFileActivity.class, read).setup().get();
        settle();
        assertEquals("notes.txt", reader.getTitle().toString());
        // The file has no final newline but the shown text ends with one, so each line read is
        // followed by a newline.
        assertEquals("first line\nsecond line\n", ((TextView) reader.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.file_loading_indicator).getVisibility());

        reader.onBackPressed();
        // Robolectric does not pass the finished reader's result back, so it is delivered to the
        // home screen by hand with the reader's own result code.
        shadowOf(mHome).receiveResult(read, shadowOf(reader).getResultCode(), null);
        assertFalse(mHome.isClickHome);
    }

    @Test
    public void starsAFileAndFindsItUnderStarred() throws Exception {
        file(mRoot, "plain.pdf", now);
        file(mRoot, "starred.pdf", now - 1000);

        openSavedFiles();
        // Starring the older file and switching to tab 1 filters the list to starred files only,
        // keeping their day header.
        click("starred.pdf", R.id.favorite_check_box);
        selectStarredTab(1);
        assertEquals(Arrays.asList(day(now), "starred.pdf"), rows());
        assertTrue(((CheckBox) row("starred.pdf").findViewById(R.id.favorite_check_box)).isChecked());

        // Unstarring while on the starred tab drops the row at once, leaving no header either; tab
        // 0 then lists both files again under one header.
        click("starred.pdf", R.id.favorite_check_box);
        assertEquals(Collections.emptyList(), rows());
        selectStarredTab(0);
        assertEquals(Arrays.asList(day(now), "plain.pdf", "starred.pdf"), rows());
    }

    @Test
    public void detailsRenameMoveCopyDeleteAndShareOneFile() throws Exception {
        File receipts = folder(mRoot, "Receipts");
        file(mRoot, "scan.pdf", now);
        file(mRoot, "taken.pdf", now - 1000);

        openSavedFiles();
        fileMenu("scan.pdf", R.id.details_saved_file_item);
        // The details dialog lists the absolute path among its items.
        assertTrue(dialog().getItems().contains("Path: " + new File(mRoot, "scan.pdf").getPath()));
        dialog().dismiss();

        fileMenu("scan.pdf", R.id.rename_saved_file_item);
        // The rename dialog stays open with an error for an empty name.
        enter(R.id.rename_file_edit_text, "");
        assertEquals(mHome.getString(R.string.rename_file_empty), dialogError());
        // A name whose file already exists is refused too: the extension is kept, so taken means
        // taken.pdf. A free name renames on disk and the list re-sorts.
        enter(R.id.rename_file_edit_text, "taken");
        assertEquals(mHome.getString(R.string.rename_file_already_exist), dialogError());
        enter(R.id.rename_file_edit_text, "invoice");
        assertTrue(new File(mRoot, "invoice.pdf").exists());
        assertEquals(Arrays.asList("Receipts", day(now), "invoice.pdf", "taken.pdf"), rows());

        // Move opens a folder picker. After navigating into Receipts, the bottom button confirms,
        // the file leaves the root and the list now shows Receipts.
        fileMenu("invoice.pdf", R.id.move_saved_file_item);
        open("Receipts");
        bottomButton();
        assertEquals(Arrays.asList(day(now), "invoice.pdf"), rows());
        assertFalse(new File(mRoot, "invoice.pdf").exists());

        // The copy is confirmed without navigating and lands at the root: the source stays in
        // Receipts and the list shows the root again.
        fileMenu("invoice.pdf", R.id.copy_saved_file_item);
        bottomButton();
        assertTrue(new File(receipts, "invoice.pdf").exists());
        assertEquals(Arrays.asList("Receipts", day(now), "invoice.pdf", "taken.pdf"), rows());

        // Delete acts only after confirmation; the file is still on disk until confirm.
        fileMenu("taken.pdf", R.id.delete_saved_file_item);
        assertTrue(new File(mRoot, "taken.pdf").exists());
        confirm();
        assertFalse(new File(mRoot, "taken.pdf").exists());
        assertEquals(Arrays.asList("Receipts", day(now), "invoice.pdf"), rows());

        fileMenu("invoice.pdf", R.id.share_saved_file_item);
        // Sharing starts a chooser, and the ACTION_SEND intent it wraps sits in EXTRA_INTENT with
        // the file's content URI as its stream.
        Intent share = shadowOf(mHome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://org.calnolin.scan.application.fileprovider/saved/invoice.pdf"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copiesAFolderIntoASiblingWhoseNameStartsWithItsName() throws Exception {
        file(folder(mRoot, "Receipts"), "inside.pdf", now);
        // The sibling's path starts with the full path string of Receipts, the case set up here
        // before the shared helper copies Receipts into it.
        folder(mRoot, "Receipts archive");

        openSavedFiles();
        copyReceiptsIntoReceiptsArchive(mRoot);
    }

    @Test
    public void actsOnSeveralFilesAndAddsFolders() throws Exception {
        file(mRoot, "a.pdf", now);
        file(mRoot, "b.pdf", now - 1000);
        file(mRoot, "c.pdf", now - 2000);

        openSavedFiles();
        menu(R.id.add_new_folder_saved_file);
        // New folder names are refused with a dialog error when empty or when any entry already
        // has that name, here the file a.pdf. Archive is created as a directory and listed first,
        // ahead of the day group.
        enter(R.id.add_new_folder_edit_text, "");
        assertEquals(mHome.getString(R.string.new_folder_empty), dialogError());
        enter(R.id.add_new_folder_edit_text, "a.pdf");
        assertEquals(mHome.getString(R.string.new_folder_already_exist), dialogError());
        enter(R.id.add_new_folder_edit_text, "Archive");
        assertTrue(new File(mRoot, "Archive").isDirectory());
        assertEquals(Arrays.asList("Archive", day(now), "a.pdf", "b.pdf", "c.pdf"), rows());

        // The shared helper carries on with several of these files selected at once.
        selectShareCopyDeleteAndMove(mRoot);
    }

}
