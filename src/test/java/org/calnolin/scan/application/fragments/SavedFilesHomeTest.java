/*
 * Tests how HomeActivity handles its saved files tab around the Home key and the share chooser's
 * result. homeKeyAndBack sends the Home key broadcast and then takes the activity through pause,
 * stop, restart, start and resume, optionally delivering the text reader's result before resume.
 * The first two tests set SDK_INT to Android 9 and use files in FileHelper's save directory. The
 * third serves a Storage Access Framework tree the same way SavedFilesDFTest does. restoreSdk puts
 * the real SDK_INT back after each test, because it is a static field shared across tests.
 */
package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** What HomeActivity does for its saved files tab: the Home key, the share chooser's result. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesHomeTest extends SavedFilesScreen {
    /**
     * Read when the test instance is created, before any test overwrites SDK_INT.
     */
    private final int mSdk = Build.VERSION.SDK_INT;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    /** Home pressed, then back to the app; readerDone: in the text reader, left with Back (result 5). */
    private void homeKeyAndBack(Intent readerDone) {
        // The system sends this broadcast with reason homekey when Home is pressed.
        mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle();
        // The lifecycle the activity goes through when the user leaves and comes back.
        ScannersFragmentTest.homeController.pause().stop().restart().start();
        if (readerDone != null) {
            // Delivered after start and before resume, which is when a returning activity's result
            // reaches its caller.
            shadowOf(mHome).receiveResult(readerDone, 5, null);
        }
        ScannersFragmentTest.homeController.resume();
        settle();
    }

    @Test
    public void homeKeyBringsTheTabBackToItsRootUnlessAFileWasOpenedFromIt() throws Exception {
        // Android 9 lists files on disk under FileHelper's save directory rather than a chosen
        // tree.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        File receipts = folder(FileHelper.getSaveDirectory(), "Receipts");
        file(receipts, "inside.pdf", now);
        file(receipts, "notes.txt", now);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        openSavedFiles();
        open("Receipts");

        open("inside.pdf");
        // A file opened from the subfolder keeps the subfolder open after Home, both for the
        // outside viewer here and for the text reader below.
        homeKeyAndBack(null);
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());
        open("notes.txt");
        homeKeyAndBack(shadowOf(mHome).getNextStartedActivity());
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());

        // With no file opened since, Home brings the tab back to its root.
        homeKeyAndBack(null);
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());
        assertEquals(Arrays.asList("Receipts"), rows());
    }

    @Test
    public void theShareChoosersResultLetsSeveralFilesBeSharedAgain() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        file(FileHelper.getSaveDirectory(), "a.pdf", now);
        file(FileHelper.getSaveDirectory(), "b.pdf", now - 1000);
        openSavedFiles();
        click("a.pdf", R.id.saved_file_checkbox);
        click("b.pdf", R.id.saved_file_checkbox);
        menu(R.id.share_saved_file);
        // The first share starts the chooser; a second share before the chooser's result starts
        // nothing.
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        menu(R.id.share_saved_file);
        assertNull(shadowOf(mHome).getNextStartedActivity());

        // Once the chooser's result arrives, sharing starts a chooser again.
        shadowOf(mHome).receiveResult(chooser, Activity.RESULT_OK, null);
        menu(R.id.share_saved_file);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mHome).getNextStartedActivity().getAction());
    }

    @Test
    public void homeKeyBringsTheChosenFolderBackToItsRoot() throws Exception {
        // Android 10 and later: the folder the user chose through the Storage Access Framework, as SavedFilesDFTest serves it.
        File storage = Files.createTempDirectory("storage").toFile();
        folder(folder(storage, "CalnolinScan"), "Receipts");
        Uri tree = FolderDocumentsProvider.serve(storage, "CalnolinScan");
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal storage", Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        mApp.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferencesUtility.setStoragePath(mApp, tree.toString());
        openSavedFiles();
        open("Receipts");
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());

        homeKeyAndBack(null);
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());
        assertEquals(Arrays.asList("Receipts"), rows());
    }
}
