/*
 * Saves a favorite scanner in the background unless one with the same name and id is already
 * stored, then runs a finish or an error callback on the main thread. The Boolean from
 * doInBackground travels from the worker thread to onPostExecute through a main-looper Handler,
 * and onPostExecute picks the callback from it. Either callback may be left unset.
 */
package org.calnolin.scan.application.helpers.favoritescanner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class SaveFavoriteExecutors {

    private final ScannerStorage mScannerStorage;
    private Action0 mFinishAction;
    private Action0 mErrorAction;

    public SaveFavoriteExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public SaveFavoriteExecutors setFinishedCallback(Action0 finishAction) {
        mFinishAction = finishAction;

        return this;
    }

    public SaveFavoriteExecutors setErrorCallback(Action0 errorAction) {
        mErrorAction = errorAction;

        return this;
    }


    /**
     * A match found by name and id skips saveFavorite and counts as success, so saving the same
     * favorite twice calls the finish callback both times but writes only once. Only fs[0] is
     * used.
     */
    protected Boolean doInBackground(FavoriteScanner... fs) {
        boolean success = true;
        if (mScannerStorage.findFavorite(fs[0].getName(), fs[0].getId()) == null) {
            success = mScannerStorage.saveFavorite(fs[0]);
        }

        return success;
    }

    /**
     * false arises only when saveFavorite itself returned false.
     */
    protected void onPostExecute(Boolean result) {
        if (result) {
            if (mFinishAction != null) {
                mFinishAction.call();
            }
        } else {
            if (mErrorAction != null) {
                mErrorAction.call();

            }
        }
    }

    public void execute(final FavoriteScanner... params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                final Boolean returnValue = doInBackground(params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(returnValue);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
