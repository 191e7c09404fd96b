package org.calnolin.scan.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.MainActivity;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Picker mode (issue 14): another app picks a saved file from the saved files tab (file mode, below Android 10). */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesPickerTest extends SavedFilesScreen {
    private final int mSdk = Build.VERSION.SDK_INT;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fileMode() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    @Test
    public void attachReturnsThePickedSavedFileToTheCaller() throws Exception {
        File picked = file(FileHelper.getSaveDirectory(), "receipt.pdf", now);
        file(FileHelper.getSaveDirectory(), "other.jpg", now - DAY);
        PreferencesUtility.eulaAccepted(mApp);
        PreferencesUtility.setWifiDirectEnabled(mApp, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")).setup().get();
        Intent homeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        mHome = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        ((TabLayout) mHome.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();

        Button attach = (Button) view(R.id.bottom_button);
        assertEquals(mApp.getString(R.string.attach), attach.getText().toString());
        click("receipt.pdf", R.id.saved_file_checkbox);
        bottomButton();

        assertTrue(mHome.isFinishing());
        shadowOf(main).receiveResult(homeIntent, shadowOf(mHome).getResultCode(), shadowOf(mHome).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent data = shadowOf(main).getResultIntent();
        assertEquals("application/pdf", data.getType());
        assertTrue((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = mApp.getContentResolver().openInputStream(data.getData())) {
            assertEquals(picked.length(), in.available());
        }
    }
}
