/*
 * Stores a favorite scanner on a worker thread unless an entry with the same name and id is
 * already present. It reports the outcome through one of two optional callbacks on the UI thread:
 * finish for success, error for failure.
 */
package org.calnolin.scan.application.helpers.favorite;

import android.os.AsyncTask;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class SaveFavoriteAsyncTask extends AsyncTask<FavoriteScanner, Void, Boolean> {

    private final ScannerStorage scannerStorage;

    private Action0 finishAction;

    private Action0 errorAction;

    public SaveFavoriteAsyncTask(ScannerStorage scannerStorage) {
        this.scannerStorage = scannerStorage;
    }

    public SaveFavoriteAsyncTask setFinishedCallback(Action0 action) {
        finishAction = action;
        return this;
    }

    public SaveFavoriteAsyncTask setErrorCallback(Action0 action) {
        errorAction = action;
        return this;
    }

    @Override
    protected Boolean doInBackground(final FavoriteScanner... params) {
        // The || short-circuits, so when findFavorite returns an entry, saveFavorite is never
        // called and the result is true. For example, with name Office and id 7 already stored,
        // nothing is rewritten and the finish callback runs. If the entry is not stored and
        // saveFavorite returns false, the error callback runs instead.
        return scannerStorage.findFavorite(params[0].getName() , params[0].getId()) != null || scannerStorage.saveFavorite(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Unboxing here cannot fail, since doInBackground always boxes the value of a primitive
        // boolean expression.
        if(result) {
            if (finishAction != null) {
                finishAction.call();
            }
        }
        else {
            if (errorAction != null) {
                errorAction.call();
            }
        }
    }
}
