/*
 * Removes the favorite-file entry for a path on a background thread, then runs a no-argument
 * callback on the main thread. execute hands the path to doInBackground on a single-thread
 * executor and posts onPostExecute to the main looper once the delete returns.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.ScannerStorage;

public class DeleteFavoriteFileByPathExecutors {

    private ScannerStorage mScannerStorage;
    private Action0 mFinishAction;

    public DeleteFavoriteFileByPathExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public DeleteFavoriteFileByPathExecutors setFinishedCallback(Action0 finishAction) {
        mFinishAction = finishAction;
        return this;
    }

    /**
     * Returns null, the only value Void can hold; completion is signalled by the callback running,
     * not by any result.
     */
    protected Void doInBackground(String path) {
        mScannerStorage.deleteFavoriteFileByPath(path);
        return null;
    }

    /**
     * Fires once the delete call returns, whether or not any entry matched the path, since no
     * outcome is passed along.
     */
    protected void onPostExecute(Void success) {
        if (mFinishAction != null) {
            mFinishAction.call();
        }
    }

    // Simulate Async Task
    public void execute(final String params) {
        // A new executor per call, shut down right after its one task is submitted.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Void result = doInBackground(params);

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
