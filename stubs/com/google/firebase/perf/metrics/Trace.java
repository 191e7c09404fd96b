// Stand-in for Firebase Performance's Trace: it logs the time between start and stop and sends nothing.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String mName;
    private long mStartTime;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d("FirebasePerformance", mName + " took " + (SystemClock.elapsedRealtime() - mStartTime) + " ms");
    }
}
