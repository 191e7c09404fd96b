/*
 * Hosts a PreferenceFragment as the whole content and opens each nested preference screen as
 * another PreferenceFragment on the back stack. While the activity is started, it listens to the
 * default shared preferences. When the analytics setting changes, it applies the new value through
 * Analytics. If analytics was turned off, it shows a dialog whose confirmation closes the app.
 */
package org.calnolin.scan.application.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.fragments.PreferenceFragment;
import org.calnolin.scan.application.helpers.PreferencesUtility;

/**
 * Simple Activity used to display the application's preferences.
 *
 * This displays the preference to the user. It also listens to preference
 * changes.
 *
 */
public class PreferenceActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * The default shared preferences, fetched in onCreate and used to register and unregister the
     * change listener.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        // The rest of the setup, including attaching the fragment and fetching the preferences,
        // runs only when an action bar exists.
        if (actionBar == null)
        {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Runs only on first creation; after a recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null)
        {
            // Looks up a fragment already present under the tag and reuses it, creating a new
            // PreferenceFragment only when none is found.
            Fragment fragment = getSupportFragmentManager()
                                     .findFragmentByTag(
                                             "org.calnolin.scan.application.fragments.PreferenceFragment");
            if (fragment == null)
            {
                fragment = new PreferenceFragment();
            }

            final FragmentTransaction transaction = getSupportFragmentManager()
                                                        .beginTransaction();
            transaction.replace(android.R.id.content, fragment,
                    "org.calnolin.scan.application.fragments.PreferenceFragment");
            transaction.commit();
        }

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so changes are seen only
        // while the activity is started.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceStartScreen(
            final PreferenceFragmentCompat caller,
            final PreferenceScreen pref)
    {
        // Each nested screen is shown by a new PreferenceFragment built from the screen's key.
        final PreferenceFragment fragment = PreferenceFragment
                .newInstance(pref.getKey());

        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(android.R.id.content, fragment, pref.getKey());
        // Adding the transaction to the back stack under the screen key makes Back return to the
        // parent screen.
        transaction.addToBackStack(pref.getKey());
        transaction.commit();

        // Returning true tells the preference library that the activity has handled opening the
        // screen.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key)
    {
        // TextUtils.equals compares without failing on a null key, and only the analytics key is
        // acted on.
        if  (TextUtils.equals(key, getString(R.string.calnolin_preference_key__analytics_enabled))) {
            // Reads the stored value instead of trusting the change event, then passes it to
            // Analytics.
            boolean analyticsEnabled = PreferencesUtility.isAnalyticsEnabled(this);
            Analytics.enableAnalytics(this, analyticsEnabled);
            if(!analyticsEnabled) {
                // The dialog cannot be dismissed by cancelling, so OK is the only way out. Its
                // message is formatted with the analytics title and the app name.
                new MaterialDialog.Builder(this)
                        .cancelable(false)
                        .content(R.string.exit_app_message, getString(R.string.calnolin_analytics_title),
                                getString(R.string.app_name))
                        .positiveText(android.R.string.ok)
                        .onPositive((dialog, which) -> {
                            // Finishes every activity in this task affinity, then ends the
                            // process.
                            finishAffinity();
                            System.exit(0);
                        })
                        .show();
            }
        }
    }
}
