/*
 * Deletes a folder recursively on a background thread, then runs an optional callback on the main
 * thread; folderCleared stores the callback and returns the task so it can be chained before
 * execute.
 */
package org.calnolin.scan.application.helpers;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;

public class ClearScanFolderTask  {

    private Action0 folderClearedCallback;

    public ClearScanFolderTask() { }

    public ClearScanFolderTask folderCleared(Action0 action) {
        folderClearedCallback = action;
        return this;
    }

    /**
     * Only files[0] is deleted; an empty array throws here on the executor thread and the callback
     * is never posted.
     */
    protected Void doInBackground(File... files) {
        FileHelper.deleteRecursive(files[0]);
        return null;
    }

    protected void onPostExecute(Void aVoid)  {
        if (folderClearedCallback != null) {
            folderClearedCallback.call();
        }
    }

    /**
     * Runs the task in the background like the android AsyncTask
     * @param folders folders to clear; only the first one is deleted
     */
    public void execute(File... folders) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            doInBackground(folders);

            // Posted to the main looper, so the callback runs on the UI thread.
            handler.post(() -> onPostExecute(null));
        });
        executor.shutdown();

    }
}
