package org.calnolin.scan.application;

import android.app.Application;

import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.helpers.logging.TimberProductionTree;

import timber.log.Timber;

public class ScanApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(BuildConfig.DEBUG ? new Timber.DebugTree() : new TimberProductionTree());
        Analytics.initialize(this);
    }
}
