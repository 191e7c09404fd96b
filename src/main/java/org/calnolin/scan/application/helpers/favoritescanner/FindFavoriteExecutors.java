/*
 * Looks up one favorite scanner by two strings on a background thread and hands the result, which
 * may be null, to a callback on the main thread. setFinishedCallback has to come before execute,
 * because onPostExecute calls the callback without a null check. execute runs the lookup on a
 * single-use worker and posts the result through a main-looper Handler.
 */
package org.calnolin.scan.application.helpers.favoritescanner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class FindFavoriteExecutors {

    private final ScannerStorage mScannerStorage;
    private Action1<FavoriteScanner> mScannerFinded;

    public FindFavoriteExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public FindFavoriteExecutors setFinishedCallback(Action1<FavoriteScanner> scannerFinded) {
        mScannerFinded = scannerFinded;

        return this;
    }

    /**
     * params[0] and params[1] go to findFavorite in that order, so execute needs at least two
     * strings.
     */
    protected FavoriteScanner doInBackground(String... params) {
        return mScannerStorage.findFavorite(params[0], params[1]);
    }

    protected void onPostExecute(FavoriteScanner result) {
        mScannerFinded.call(result);
    }

    public void execute(final String... params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                final FavoriteScanner scannerFinded = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(scannerFinded);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
