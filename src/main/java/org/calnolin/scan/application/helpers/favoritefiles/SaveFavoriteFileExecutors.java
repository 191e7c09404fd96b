/*
 * Stores a FavoriteFile object on a background thread unless an entry with the same path is
 * already stored, then reports on the main thread. The outcome selects between two optional
 * callbacks, finish on success and error on failure, and the optional end callback runs after
 * whichever of them applies. It mirrors InsertFavoriteFileExecutors, but saves a whole object
 * through saveFavoriteFile instead of inserting a path and name.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.ScannerStorage;

public class SaveFavoriteFileExecutors {
    private final ScannerStorage mScannerStorage;
    private Action0 mFinishAction;
    private Action0 mErrorAction;
    private Action0 mEndAction;

    public SaveFavoriteFileExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public SaveFavoriteFileExecutors setFinishedCallback(Action0 finishAction) {
        mFinishAction = finishAction;
        return this;
    }

    public SaveFavoriteFileExecutors setErrorCallback(Action0 errorAction) {
        mErrorAction = errorAction;
        return this;
    }

    public SaveFavoriteFileExecutors setEndCallback(Action0 endAction) {
        mEndAction = endAction;
        return this;
    }

    /**
     * Only the first FavoriteFile is used, and its path is the key for the existence check.
     */
    protected Boolean doInBackground(FavoriteFile... favoriteFiles) {
        Boolean success = false;

        FavoriteFile retrieved = mScannerStorage.findFavoriteFileByPath(favoriteFiles[0].getPath());

        // Because || short-circuits, an existing path means saveFavoriteFile is not called, so the
        // stored entry is kept as it is even if the new object differs.
        if (retrieved != null || mScannerStorage.saveFavoriteFile(favoriteFiles[0])) {
            success = true;
        }

        return success;
    }

    protected void onPostExecute(Boolean success) {
        // success is never null, since it starts as false and can only be set to true.
        if (success) {
            if (mFinishAction != null) {
                mFinishAction.call();
            }
        } else {
            if (mErrorAction != null) {
                mErrorAction.call();
            }
        }

        // End runs after finish or error, so work needed in both cases belongs here.
        if (mEndAction != null) {
            mEndAction.call();
        }
    }

    // Simulate Async Task
    public void execute(final FavoriteFile... params) {
        // Each call gets its own executor, which is shut down once the task has been submitted.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Boolean result = doInBackground(params);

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
