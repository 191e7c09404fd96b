/*
 * Adds a favorite file by path and name on a background thread, unless an entry with that path
 * already exists, and then reports on the main thread. The outcome selects between two optional
 * callbacks, finish on success and error on failure, and the optional end callback runs after
 * whichever of them applies. execute passes both strings to doInBackground on a single-thread
 * executor and posts onPostExecute to the main looper.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.ScannerStorage;

public class InsertFavoriteFileExecutors {
    private final ScannerStorage mScannerStorage;
    private Action0 mFinishAction;
    private Action0 mErrorAction;
    private Action0 mEndAction;

    public InsertFavoriteFileExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public InsertFavoriteFileExecutors setFinishedCallback(Action0 finishAction) {
        mFinishAction = finishAction;
        return this;
    }

    public InsertFavoriteFileExecutors setErrorCallback(Action0 errorAction) {
        mErrorAction = errorAction;
        return this;
    }

    public InsertFavoriteFileExecutors setEndCallback(Action0 endAction) {
        mEndAction = endAction;
        return this;
    }

    protected Boolean doInBackground(String favoritePath, String favoriteName) {
        // False unless the path already exists or the insert reports a positive count.
        Boolean success = false;

        FavoriteFile retrieved = mScannerStorage.findFavoriteFileByPath(favoritePath);

        // An existing entry counts as success, so a second insert of the same path adds nothing
        // and still calls finish.
        if (retrieved != null) {
            success = true;
        } else {
            // A return of zero or less is treated as failure and leads to the error callback.
            if (mScannerStorage.insertRowFavoriteFile(favoritePath, favoriteName) > 0) {
                success = true;
            }
        }


        return success;
    }

    protected void onPostExecute(Boolean success) {
        // success is never null here, since doInBackground always returns either false or true.
        if (success) {
            if (mFinishAction != null) {
                mFinishAction.call();
            }
        } else {
            if (mErrorAction != null) {
                mErrorAction.call();
            }
        }
        // End runs after finish or error, which makes it the place for cleanup that must happen in
        // both cases.
        if (mEndAction != null) {
            mEndAction.call();
        }
    }

    // Simulate Async Task
    public void execute(final String favoritePath, final String favoriteName) {
        // Each call gets its own executor, which is shut down once the task has been submitted.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Boolean result = doInBackground(favoritePath, favoriteName);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        executorService.shutdown();
    }
}
