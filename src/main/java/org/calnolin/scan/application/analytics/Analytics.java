/*
 * Routes analytics events and crash reporting to Firebase behind a user preference, using static
 * state that a single initialize call sets up. The first initialize call creates the one instance,
 * which reads the preference and gets the Firebase analytics and crash reporting handles only when
 * analytics are on. The enableAnalytics and sendEvent methods first check that initialize has run,
 * and throw IllegalStateException if it has not. sendEvent passes an Event's name and bundle to
 * Firebase only while collection is enabled. One scan attempt builder is created at startup and
 * shared by every caller.
 */
package org.calnolin.scan.application.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.calnolin.scan.application.analytics.events.Event;
import org.calnolin.scan.application.analytics.events.ScanAttemptEventBuilder;
import org.calnolin.scan.application.helpers.PreferencesUtility;

import timber.log.Timber;

public class Analytics {

    private static Analytics mInstance;
    private static boolean mIsEnabled;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseCrashlytics mFirebaseCrashlytics;
    private static ScanAttemptEventBuilder mLastScanAttempt;

    /**
     * The builder is created even when the preference is off, so getLastScanAttemptEvent has an
     * object to return once initialize has run. Both Firebase handles are set together before the
     * flag becomes true.
     */
    private Analytics(Context context) {
        mLastScanAttempt = new ScanAttemptEventBuilder();

        if (PreferencesUtility.isAnalyticsEnabled(context)) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();

            mIsEnabled = true;
        }
    }

    /**
     * Locking on the class means concurrent first calls create exactly one instance. Later calls
     * are ignored, along with their context.
     */
    public static void initialize(Context context) {
        synchronized (Analytics.class) {
            if (mInstance == null) {
                mInstance = new Analytics(context);
            }
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static ScanAttemptEventBuilder getLastScanAttemptEvent() {
        return mLastScanAttempt;
    }

    /**
     * Handles that already exist only have their collection switched on or off. Disabling before
     * Firebase was ever set up just clears the flag.
     */
    public static void enableAnalytics(Context context, boolean enable) {
        checkInitialized();

        mIsEnabled = enable;

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(mIsEnabled);
        }
        if (mFirebaseCrashlytics != null) {
            mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(mIsEnabled);
        }

        // Firebase was never set up because analytics were off at startup
        if (mIsEnabled && mFirebaseAnalytics == null && mFirebaseCrashlytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(mIsEnabled);

            mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(mIsEnabled);
        }
    }

    public static void sendEvent(Event event) {
        if (isDisabled()) return;

        Timber.d("Sending event: %s", event.toString());

        Bundle bundle = event.getBundle();

        // A bundle with no parameters is logged as a null parameter set.
        if (bundle.isEmpty()) {
            bundle = null;
        }

        // Reaching this point means the flag is true, and every path that sets the flag to true
        // also sets this handle.
        mFirebaseAnalytics.logEvent(event.getName(), bundle);
    }

    private static boolean isDisabled(){
        checkInitialized();

        return !mIsEnabled;
    }

    private static void checkInitialized() {
        synchronized (Analytics.class) {
            if (mInstance == null) {
                throw new IllegalStateException("Analytics were not created using context so far. Call initialize(Context context) first");
            }
        }
    }
}
