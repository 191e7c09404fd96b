/*
 * Deletes one stored favorite scanner on a fresh background thread and then runs an optional
 * finish callback on the main thread. Callers build it with the storage, may chain
 * setFinishedCallback, then call execute. execute runs doInBackground on the worker and posts
 * onPostExecute to the main looper, so the callback fires only after deleteFavorite has returned.
 */
package org.calnolin.scan.application.helpers.favoritescanner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class DeleteFavoriteExecutors {

    private Action0 mFinishAction;
    private ScannerStorage mScannerStorage;

    public DeleteFavoriteExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public DeleteFavoriteExecutors setFinishedCallback(Action0 finishAction) {
        mFinishAction = finishAction;

        return this;
    }


    /**
     * Only fs[0] is deleted and later arguments are ignored; an empty call throws on the worker
     * thread before any callback is posted.
     */
    protected Void doInBackground(FavoriteScanner... fs) {
        mScannerStorage.deleteFavorite(fs[0]);

        return null;
    }

    protected void onPostExecute(Void result) {
        if(mFinishAction != null) {
            mFinishAction.call();
        }
    }

    public void execute(final FavoriteScanner... params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(null);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
