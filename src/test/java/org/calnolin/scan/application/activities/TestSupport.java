package org.calnolin.scan.application.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.robolectric.Robolectric;

/** Shared test set-up: statics that would otherwise carry one test's application into the next. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each test has a new application and new folders, but PreferencesUtility keeps the first
     * SharedPreferences it saw and FileProvider the first folders.
     */
    static void freshStatics() throws Exception {
        FreshApp.forget();
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (work handed to executors posts back to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Taps the first link of a text the app has passed through Utils.htmlize. */
    static void clickLink(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an outside app whose activity takes the action (and the scheme or MIME type, if given). */
    static void installHandler(String action, String scheme, String mimeType) throws Exception {
        ComponentName component = new ComponentName("org.example.other", "org.example.other.Handler" + action.hashCode());
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (mimeType != null) {
            filter.addDataType(mimeType);
        }
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Starts the app as the launcher (or another app, with intent) would, with the agreement
     * accepted and the permissions granted, and returns the home screen MainActivity opens.
     */
    static HomeActivity startHome(android.content.Intent intent) {
        MainActivity main = startMain(intent);
        android.content.Intent home = shadowOf(main).getNextStartedActivityForResult().intent;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As startHome, up to MainActivity starting the home screen (for a result). */
    static MainActivity startMain(android.content.Intent intent) {
        PreferencesUtility.eulaAccepted(RuntimeEnvironment.getApplication());
        // Wi-Fi Direct off: Robolectric's P2P manager answers none of the calls discovery makes.
        PreferencesUtility.setWifiDirectEnabled(RuntimeEnvironment.getApplication(), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Utils.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
