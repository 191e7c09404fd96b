/*
 * Reads every favorite-file entry on a background thread and passes the list to a callback on the
 * main thread. execute runs doInBackground on a single-thread executor and posts onPostExecute
 * through a Handler on the main looper. The list is forwarded exactly as the storage returns it,
 * with no filtering or sorting.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.ScannerStorage;

public class RetrieveAllFavoriteFileExecutors {
    private final ScannerStorage mScannerStorage;
    private Action1<List<FavoriteFile>> mFileFound;

    public RetrieveAllFavoriteFileExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public RetrieveAllFavoriteFileExecutors setFinishedCallback(Action1<List<FavoriteFile>> fileFound) {
        mFileFound = fileFound;
        return this;
    }

    protected List<FavoriteFile> doInBackground() {
        // Takes no arguments; the whole favorites list comes from storage in one call.
        return mScannerStorage.retrieveAllFavoriteFile();
    }

    protected void onPostExecute(List<FavoriteFile> list) {
        // The callback is called without a null check, so setFinishedCallback must be set before
        // execute.
        mFileFound.call(list);
    }

    // Simulate Async Task
    public void execute() {
        // A new single-thread executor per call, shut down right after this one task is submitted.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavoriteFile> favoriteList = doInBackground();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(favoriteList);
                    }
                });
            }
        });
        executorService.shutdown();
    }
}
