/*
 * Loads the full list of favorite scanners on a background thread and delivers it to a callback on
 * the main thread. execute creates a one-task executor, reads the list there, then posts
 * onPostExecute through a Handler on the main looper. The callback is invoked without a null
 * check, so setFinishedCallback must come first.
 */
package org.calnolin.scan.application.helpers.favoritescanner;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class RetrieveAllFavoriteExecutors {

    private final ScannerStorage mScannerStorage;
    private Action1<List<FavoriteScanner>> mScannerFinded;

    public RetrieveAllFavoriteExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public RetrieveAllFavoriteExecutors setFinishedCallback(Action1<List<FavoriteScanner>> scannerFinded) {
        mScannerFinded = scannerFinded;

        return this;
    }

    protected List<FavoriteScanner> doInBackground() {
        return mScannerStorage.retrieveAllFavorite();
    }

    protected void onPostExecute(List<FavoriteScanner> result) {
        mScannerFinded.call(result);
    }

    public void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                final List<FavoriteScanner> favoriteList = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(favoriteList);
                    }
                });
            }
        });
        // shutdown only refuses new tasks; the queued read still runs and the worker thread ends
        // after it, so each execute call uses its own thread.
        executor.shutdown();
    }
}
