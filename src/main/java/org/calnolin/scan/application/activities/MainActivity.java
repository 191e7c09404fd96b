package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.calnolin.scan.application.fragments.AgreementFragment;
import org.calnolin.scan.application.fragments.InformPermissionsFragment;
import org.calnolin.scan.application.fragments.PermissionsFragment;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;

import timber.log.Timber;

/**
 * A task flow is when a single task, also referred to as a 'User Journey', is
 * constructed in such a way that it requires continuous use from the user as
 * well as preventing the user from stepping outside of the flow. Task flows are
 * also refered to as 'wizards'. The purpose of MainActivity is to continuously
 * replace the content view with fragments that represent each step of the flow.
 * This class contains the information for when each fragment should be
 * displayed as well as feedback from the fragment to notify the activity when
 * to transition to the next fragment in the flow.
 */
public class MainActivity extends AppCompatActivity
        implements InformPermissionsFragment.LicensesInformListener, AgreementFragment.LicensesAgreedListener,
        PermissionsFragment.PermissionsListener

{
    private static final int SCAN_REQUEST_CODE = 54255;
    private boolean pickerMode;
    private boolean multipleAllowed;
    private String[] mimeTypes;
    private boolean homeScreenDisplayed;

    @Override protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSettingsFromIntent();
        displayCorrectScreen();
    }

    private void getSettingsFromIntent()
    {
        // Picker mode means the app was launched with ACTION_GET_CONTENT to return scanned content
        // to the caller.
        pickerMode = getIntent() != null && Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
        multipleAllowed = getIntent() != null && getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // Stays null when the caller sent no MIME type list. It is passed on to the home screen as
        // is.
        mimeTypes = getIntent() != null ? getIntent().getStringArrayExtra(Intent.EXTRA_MIME_TYPES) : null;
        Timber.i("App in picker mode: %s, with multiple allowed: %s and following supported MIME types: %s",
                 pickerMode, multipleAllowed, Arrays.toString(mimeTypes));
    }

    /**
     * Checks run in a fixed order: EULA, then runtime permissions, then the home screen. Each
     * later step is reached only once the earlier ones are satisfied.
     */
    private void displayCorrectScreen()
    {
        if (!PreferencesUtility.isEulaAccepted(this))
        {
            getSupportFragmentManager().beginTransaction()
                                       .replace(android.R.id.content, AgreementFragment.newInstance())
                                       .commit();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Utils.hasRequiredPermissions(this))
        {
            // On Q and later, the explanation screen comes first on the first upgrade version, or
            // when location permission is missing. Otherwise the permission request screen is
            // shown directly.
            if(PreferencesUtility.isFirstAppUpgradeVersion(getApplicationContext()))
            {
                getSupportFragmentManager().beginTransaction()
                                           .replace(android.R.id.content, InformPermissionsFragment.newInstance())
                                           .commit();
            }
            else
            {
                if (!Utils.hasLocationPermission(this))
                {
                    getSupportFragmentManager().beginTransaction()
                                               .replace(android.R.id.content, InformPermissionsFragment.newInstance())
                                               .commit();
                }
                else
                {
                    displayPermissions();
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Utils.hasRequiredPermissions(this))
        {
            displayPermissions();
        }
        else
        {
            displayHomeScreen();
        }
    }

    @Override public void licensesConfirmed()
    {
        // Re-running the full decision shows whichever step is still missing, not a fixed next
        // screen.
        displayCorrectScreen();
    }

    @Override public void permissionsConfirmed()
    {
        displayHomeScreen();
    }

    private void displayHomeScreen()
    {
        // The permission screen can confirm more than once (its result and its onResume), yet
        // one start opens one home screen.
        if (homeScreenDisplayed)
        {
            return;
        }
        homeScreenDisplayed = true;
        final Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);

        // These extras are plain string keys; any reader must use exactly these strings.
        homeIntent.putExtra("org.calnolin.scan.application.PICKER_MODE", pickerMode);
        homeIntent.putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", multipleAllowed);
        homeIntent.putExtra("org.calnolin.scan.application.MIME_TYPES", mimeTypes);

        startActivityForResult(homeIntent, SCAN_REQUEST_CODE);
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code end this activity. On RESULT_OK the data is forwarded
        // to this activity's caller; otherwise this activity's result is left unchanged.
        if (requestCode == SCAN_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override public void displayPermissions()
    {
        getSupportFragmentManager().beginTransaction()
                                   .replace(android.R.id.content, PermissionsFragment.newInstance())
                                   .commit();
    }
}
