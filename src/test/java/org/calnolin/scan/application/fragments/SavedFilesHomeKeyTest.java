package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

import org.calnolin.scan.application.helpers.FileHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Home pressed on the saved files tab: on return the tab is back at its root, unless a file was opened from it. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesHomeKeyTest extends SavedFilesScreen {
    private final int mSdk = Build.VERSION.SDK_INT;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fileMode() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    private void homeKeyAndBack() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ScannersFragmentTest.homeController.pause().stop().restart().start().resume();
        settle();
    }

    @Test
    public void homeKeyBringsTheTabBackToItsRootUnlessAFileWasOpened() throws Exception {
        File receipts = folder(FileHelper.getSaveDirectory(), "Receipts");
        file(receipts, "inside.pdf", now);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        openSavedFiles();
        open("Receipts");

        open("inside.pdf");
        homeKeyAndBack();
        assertEquals(Arrays.asList("CalnolinScan > ", "Receipts"), pathBar());

        homeKeyAndBack();
        assertEquals(Arrays.asList("CalnolinScan"), pathBar());
        assertEquals(Arrays.asList("Receipts"), rows());
    }
}
