/*
 * Drives MainActivity's first-start screens: the agreement, the warning shown when the user
 * declines, and the permission explanation and request screens that lead on to HomeActivity. Each
 * test builds the activity with Robolectric, idles the main looper, and reads the fragment placed
 * in android.R.id.content before clicking real views. Acceptance is read back through
 * PreferencesUtility. Started intents are drained from the activity's shadow so that home screens
 * can be counted per start.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.AgreementFragment;
import org.calnolin.scan.application.fragments.InformPermissionsFragment;
import org.calnolin.scan.application.fragments.PermissionsFragment;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Before public void newProcess()
    {
        FreshApp.forget();
    }

    private static Fragment shown(MainActivity activity)
    {
        // Fragment commits are posted to the main looper, so idling first lets the lookup see the
        // fragment most recently committed.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test public void agreeStoresAcceptanceOnceBothBoxesAreTicked()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof AgreementFragment);
        Button agree = activity.findViewById(R.id.btn_agree);
        assertFalse(agree.isEnabled());

        // Ticking only the license box leaves Agree disabled; it turns on only once the privacy
        // box is ticked too.
        activity.findViewById(R.id.chk_license_agreement).performClick();
        assertFalse(agree.isEnabled());
        activity.findViewById(R.id.chk_privacy_policy).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();

        assertTrue(PreferencesUtility.isEulaAccepted(activity));
        // After acceptance the agreement fragment is no longer the one in the content container.
        assertFalse(shown(activity) instanceof AgreementFragment);
    }

    @Test public void dontAgreeWarnsAndFinishes()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        activity.findViewById(R.id.btn_dont_agree).performClick();
        // The latest dialog is the warning raised by the decline button.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(activity.isFinishing());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish that the positive button triggers is posted, so the looper runs before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(PreferencesUtility.isEulaAccepted(activity));
    }

    /** The home screens the activity has started since the last call. */
    private static List<Intent> homeScreensStarted(MainActivity activity)
    {
        shown(activity);
        List<Intent> homes = new ArrayList<>();
        // The loop drains every queued intent until null, so the next call reports only newer
        // starts; only intents aimed at HomeActivity are kept.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
        {
            // Intents with no component, such as the permission request action, are skipped here.
            if (next.getComponent() != null && HomeActivity.class.getName().equals(next.getComponent().getClassName()))
            {
                homes.add(next);
            }
        }
        return homes;
    }

    @Test public void permissionScreensLeadToTheHomeScreenOncePerStart()
    {
        PreferencesUtility.eulaAccepted(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof InformPermissionsFragment);

        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(shown(activity) instanceof PermissionsFragment);
        // The permission request shows up as a started activity carrying the system
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());

        // "Allow": the answer reaches the paused activity, which then resumes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity is paused before the answer arrives and resumed after it, as on a device
        // where the system dialog covers it.
        controller.pause();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is answered as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                                            new int[request.requestedPermissions.length]);
        controller.resume();
        List<Intent> homes = homeScreensStarted(activity);
        // Exactly one home screen despite both the answer and the resume.
        assertEquals(1, homes.size());
        // The default of true makes a missing PICKER_MODE extra fail, so the launch must set it to
        // false explicitly.
        assertFalse(homes.get(0).getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", true));

        // A later start goes through the permission screen again, its request answered at once.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Acceptance persists from the first start, so this instance shows PermissionsFragment and
        // still reaches home exactly once.
        assertTrue(shown(second) instanceof PermissionsFragment);
        assertEquals(1, homeScreensStarted(second).size());
    }
}
