/*
 * Looks up a single favorite scanner in ScannerStorage on a worker thread. Whatever the storage
 * returns for the lookup, including no match, is delivered to a callback on the UI thread.
 */
package org.calnolin.scan.application.helpers.favorite;

import android.os.AsyncTask;

import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class FindFavoriteAsyncTask extends AsyncTask<String, Void, FavoriteScanner> {
    
    private final ScannerStorage scannerStorage;
    
    private Action1<FavoriteScanner> scannerFinded;

    public FindFavoriteAsyncTask(ScannerStorage scannerStorage){
        this.scannerStorage = scannerStorage;
    }
    
    public FindFavoriteAsyncTask setFinishedCallback(Action1<FavoriteScanner> scannerFinded){
        this.scannerFinded = scannerFinded;
        return this;
    }
    
    @Override
    protected FavoriteScanner doInBackground(String... params) {
        // execute needs at least two strings. SaveFavoriteAsyncTask calls this same lookup with a
        // favorite's name first and its id second.
        return scannerStorage.findFavorite(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(FavoriteScanner favoriteScanner) {
        // There is no null check, so setFinishedCallback must be called before execute. Otherwise
        // this throws a NullPointerException on the UI thread.
        scannerFinded.call(favoriteScanner);
    }
    
}
