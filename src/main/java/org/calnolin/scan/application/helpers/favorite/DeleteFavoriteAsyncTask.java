/*
 * Deletes one favorite scanner from ScannerStorage on a worker thread, then runs an optional
 * no-argument callback on the UI thread. Only the first FavoriteScanner given to execute is used.
 * Nothing from the delete is passed back, so the callback only signals that the background step
 * returned.
 */
package org.calnolin.scan.application.helpers.favorite;

import android.os.AsyncTask;

import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class DeleteFavoriteAsyncTask extends AsyncTask<FavoriteScanner, Void, Void> {

    private ScannerStorage scannerStorage;

    private Action0 finishAction;

    public DeleteFavoriteAsyncTask(ScannerStorage scannerStorage){
        this.scannerStorage = scannerStorage;
    }

    /**
     * Returns this so the callback can be set and execute called in one chained expression.
     */
    public DeleteFavoriteAsyncTask setFinishedCallback(Action0 action) {
        finishAction = action;
        return this;
    }

    @Override
    protected Void doInBackground(FavoriteScanner... params) {
        scannerStorage.deleteFavorite(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(finishAction != null){
            finishAction.call();
        }
    }
    
}
