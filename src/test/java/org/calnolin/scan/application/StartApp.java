/*
 * Starts MainActivity under Robolectric and prints what the app shows, following at most three
 * activities. On each step it runs pending main-looper work, then prints the activity class, its
 * support fragments and every visible non-empty text. It then takes the next intent that activity
 * started and builds that activity from the same intent. The loop ends after three steps, when no
 * activity was started or the intent has no component, or when the named class cannot be loaded.
 */
package org.calnolin.scan.application;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, and prints the screen it reached: the activity, its fragments and the
 * texts shown. Not a test (no assertions, left out of the default run): mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test public void start()
    {
        FreshApp.forget();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With step < 3, a chain of activities that keep starting one another stops after three
        // printed screens. activity becomes null when startActivity cannot load the class.
        for (int step = 0; step < 3 && activity != null; step++)
        {
            // Work the activity posted to the main looper, such as fragment transactions and
            // callbacks, runs here, before anything is printed.
            ShadowLooper.idleMainLooper();
            System.out.println("Activity: " + activity.getClass().getName());
            if (activity instanceof FragmentActivity)
            {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                {
                    System.out.println("Fragment: " + fragment.getClass().getName());
                }
            }
            printTexts(activity.getWindow().getDecorView());
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // activity is followed once.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
            {
                break;
            }
            System.out.println("Started: " + next.getComponent().getClassName());
            activity = startActivity(next);
        }
    }

    private static Activity startActivity(Intent intent)
    {
        try
        {
            // The class is loaded from the component name. If no such class is on the classpath,
            // null is returned and the loop stops.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    private static void printTexts(View view)
    {
        // Buttons and EditTexts are TextViews too, so their text is printed. isShown excludes
        // views that are hidden themselves or sit under a hidden ancestor.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth-first in index order, so texts print in view-tree order.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
