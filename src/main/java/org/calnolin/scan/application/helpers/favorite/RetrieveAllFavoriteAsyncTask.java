/*
 * Loads every favorite scanner from ScannerStorage off the main thread. The resulting list goes to
 * a callback on the UI thread, in the order the storage returns it.
 */
package org.calnolin.scan.application.helpers.favorite;

import android.os.AsyncTask;

import java.util.List;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class RetrieveAllFavoriteAsyncTask extends AsyncTask<Void, Void, List<FavoriteScanner>> {

    private final ScannerStorage scannerStorage;

    private Action1<List<FavoriteScanner>> scannerFinded;

    public RetrieveAllFavoriteAsyncTask(ScannerStorage scannerStorage) {
        this.scannerStorage = scannerStorage;
    }

    /**
     * Returns this for chaining; it must be called before execute, because onPostExecute calls the
     * callback without checking for null.
     */
    public RetrieveAllFavoriteAsyncTask setFinishedCallback(Action1<List<FavoriteScanner>> scannerFinded){
        this.scannerFinded = scannerFinded;
        return this;
    }

    @Override
    protected List<FavoriteScanner> doInBackground(Void... params) {
        return scannerStorage.retrieveAllFavorite();
    }

    @Override
    protected void onPostExecute(List<FavoriteScanner> favoriteList) {
        // Whatever retrieveAllFavorite returned, possibly an empty list, is passed through
        // unchanged.
        scannerFinded.call(favoriteList);
    }

}
