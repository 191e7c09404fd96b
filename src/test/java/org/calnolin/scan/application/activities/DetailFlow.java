package org.calnolin.scan.application.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

import org.calnolin.scan.FreshApp;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** From the app's start to the scanner detail screen, for a scanner added by hand at the stand-in's address. */
public final class DetailFlow {
    private DetailFlow() {
    }

    /** A new process (FreshApp) of a returning user with the EULA accepted and the permissions granted. */
    static Application freshApp() throws Exception {
        deviceCallbacks();
        Application app = RuntimeEnvironment.getApplication();
        FreshApp.forget();
        Analytics.initialize(app);
        PreferencesUtility.eulaAccepted(app);
        PreferencesUtility.setFirstAppUpgradeVersion(app, false);
        // Wi-Fi Direct (the Settings switch) needs a Wi-Fi P2P service Robolectric does not have.
        PreferencesUtility.setWifiDirectEnabled(app, false);
        shadowOf(app).grantPermissions(Utils.getRequiredPermissions());
        return app;
    }

    /**
     * On a device Retrofit hands the scanner's answers to the main thread, where the screens expect them. It takes
     * that platform when java.vm.name is Dalvik, read once per class loader: the test classes that start screens
     * against the stand-in get a sandbox of their own (@Config instrumentedPackages "retrofit2") and call this first.
     */
    public static void deviceCallbacks() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Method get = Class.forName("retrofit2.Platform").getDeclaredMethod("get");
            get.setAccessible(true);
            if (!get.invoke(null).getClass().getName().equals("retrofit2.Platform$Android")) {
                throw new AssertionError("Retrofit was set up before, without the main thread");
            }
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Stores the scanner as the manual add screen does (AddScanner.addScannerWithType). */
    public static Scanner addScanner(Application app, int port) throws InterruptedException {
        Scanner scanner = new Scanner.Builder(UUID.randomUUID().toString(), "Office scanner")
                .connectionSetting(ServiceType.ESCL, new ConnectionSetting(HttpUrl.parse("http://127.0.0.1:" + port), Collections.emptyList(), null))
                .selectedServiceType(ServiceType.ESCL)
                .manual(true)
                .build();
        Thread save = new Thread(() -> DatabaseStorage.getInstance(app).save(scanner));
        save.start();
        save.join();
        return scanner;
    }

    static ScannerDetailActivity openDetail() throws InterruptedException {
        return openDetail("Office scanner");
    }

    /**
     * MainActivity, HomeActivity, a tap on the row of the scanner of that name (scanners other processes advertise on
     * this machine may be listed too): the detail screen it opens.
     */
    static ScannerDetailActivity openDetail(String name) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(main, HomeActivity.class)).setup().get();
        RecyclerView list = home.findViewById(R.id.scanner_list);
        waitUntil(() -> row(list, name) != null);
        row(list, name).performClick();
        return Robolectric.buildActivity(ScannerDetailActivity.class, started(home, ScannerDetailActivity.class)).setup().get();
    }

    public static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.scanner_list_item_container);
            if (row != null && ((TextView) row.findViewById(R.id.device_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The next activity of that class started (for a result), others started before it passed over.
     */
    static Intent started(Activity from, Class<?> type) {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next == null || next.intent.getComponent().getClassName().equals(type.getName())) {
                return next == null ? null : next.intent;
            }
        }
    }

    static ScannerDetailActivity openLoadedDetail() throws InterruptedException {
        return openLoadedDetail("Office scanner");
    }

    /** The detail screen once the scanner's capabilities have filled it. */
    static ScannerDetailActivity openLoadedDetail(String name) throws InterruptedException {
        ScannerDetailActivity activity = openDetail(name);
        waitUntil(() -> ((TextView) activity.findViewById(R.id.scanner_status)).getText().length() > 0
                && activity.findViewById(R.id.scanner_loading_indicator).getVisibility() == View.GONE);
        return activity;
    }

    /** The dialog shown last. */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (network and storage answers post back to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
