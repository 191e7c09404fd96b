/*
 * Looks up one Scanner in ScannerStorage on a background thread and delivers it to a callback on
 * the main thread. Set the callback with scannerRetrieved, which returns this for chaining, before
 * calling execute. Each execute call uses its own single-thread executor.
 */
package org.calnolin.scan.application.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class LoadScannerTask {
    private final ScannerStorage mScannerStorage;
    private Action1<Scanner> mScannerRetrievedCallback;

    public LoadScannerTask(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public LoadScannerTask scannerRetrieved(Action1<Scanner> scannerRetrievedCallback) {
        mScannerRetrievedCallback = scannerRetrievedCallback;

        return this;
    }

    /**
     * Only the first parameter is used as the lookup key, so at least one must be passed. Without
     * storage the result is null, and the callback still receives it.
     */
    protected Scanner doInBackground(String... params) {
        if (mScannerStorage == null) return null;

        return mScannerStorage.find(params[0]);
    }

    protected void onPostExecute(Scanner result) {
        // Without a callback the result is silently dropped.
        if (mScannerRetrievedCallback != null) {
            mScannerRetrievedCallback.call(result);
        }
    }

    public void execute(final String... params){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                //background thread
                final Scanner result = doInBackground(params);

                // Posting to the main looper's handler lets the callback touch UI.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        onPostExecute(result);
                    }
                });
            }
        });
        // Shutdown lets the task already submitted finish and refuses new ones, so the thread ends
        // after this single lookup.
        executor.shutdown();
    }
}
