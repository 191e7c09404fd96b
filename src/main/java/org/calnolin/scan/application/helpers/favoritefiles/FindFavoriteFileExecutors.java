/*
 * Looks up the favorite-file entry for a path on a background thread and passes it, or null, to a
 * callback on the main thread. execute runs doInBackground on a single-thread executor and posts
 * onPostExecute to the main looper, so the callback can touch the UI.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.ScannerStorage;

public class FindFavoriteFileExecutors {

    private final ScannerStorage mScannerStorage;
    private Action1<FavoriteFile> mFileFound;

    public FindFavoriteFileExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public FindFavoriteFileExecutors setFinishedCallback(Action1<FavoriteFile> fileFound) {
        mFileFound = fileFound;
        return this;
    }

    protected FavoriteFile doInBackground(String... strings) {
        // Only the first path is used. A missing entry comes back as null, the case the insert and
        // save tasks test for, and that null goes to the callback unchanged.
        return mScannerStorage.findFavoriteFileByPath(strings[0]);
    }

    protected void onPostExecute(FavoriteFile file) {
        // There is no null check on the callback, so setFinishedCallback has to be called before
        // execute.
        mFileFound.call(file);
    }

    // Simulate Async Task
    public void execute(final String... params) {
        // Each call starts and then shuts down its own single-thread executor.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final FavoriteFile favoriteFile = doInBackground(params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(favoriteFile);
                    }
                });
            }
        });
        executorService.shutdown();
    }
}
