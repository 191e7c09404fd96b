/*
 * Writes Timber messages of INFO priority or higher to the Android log using only their tag and
 * message, and drops lower priorities such as DEBUG and VERBOSE.
 */
package org.calnolin.scan.application.helpers.logging;

import android.util.Log;

import timber.log.Timber;

public class TimberProductionTree extends Timber.Tree {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.INFO) {
            return;
        }
        Log.println(priority, tag, message);
    }
}
