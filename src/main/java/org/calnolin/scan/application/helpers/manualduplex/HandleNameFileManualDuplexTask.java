/*
 * Merges separately scanned front-side and back-side pages into one numbered sequence in a
 * destination folder. Both folders are listed oldest first. Fronts are taken in order and backs in
 * reverse, alternating front then back. execute runs doInBackground on a new single-thread
 * executor, then posts the Boolean result to the main looper. There onPostExecute calls the
 * callback's finished or failed method, so the callback always runs on the UI thread.
 */
package org.calnolin.scan.application.helpers.manualduplex;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.application.helpers.FileHelper;

public class HandleNameFileManualDuplexTask {

    private File mManualFrontSideFolder;
    private File mManualBackSideFolder;
    private File mDstFolder;
    private HandleNameFileManualDuplexCallback mHandleNameFileManualDuplexCallback;

    public interface HandleNameFileManualDuplexCallback {
        void onHandleNameFileFinished();
        void onHandleNameFileFailed();
    }

    public HandleNameFileManualDuplexTask(File manualFrontSideFolder, File manualBackSideFolder, File dstFolder, HandleNameFileManualDuplexCallback handleNameFileManualDuplexCallback) {
        mManualFrontSideFolder = manualFrontSideFolder;
        mManualBackSideFolder = manualBackSideFolder;
        mDstFolder = dstFolder;
        mHandleNameFileManualDuplexCallback = handleNameFileManualDuplexCallback;
    }

    protected Boolean doInBackground(final Void... params) {
        try {
            File[] frontSide = FileHelper.getFilesSortedByDate(mManualFrontSideFolder);
            File[] backSide = FileHelper.getFilesSortedByDate(mManualBackSideFolder);

            // Unequal page counts cannot be paired, so this returns failure before any file is
            // copied.
            if (frontSide.length != backSide.length)
                return false;
            int index = 0;
            for (int i = 0; i < frontSide.length; i++) {
                // The index is advanced before each copy, so numbering starts at 1, with fronts on
                // odd numbers and backs on even numbers.
                index++;
                FileHelper.copyFileToCombineDuplex(index, frontSide[i], mDstFolder);
                index++;
                // Backs are read from the end. With three pairs, the order is F1→1, B3→2, F2→3,
                // B2→4, F3→5, B1→6.
                FileHelper.copyFileToCombineDuplex(index, backSide[backSide.length - 1 - i], mDstFolder);
            }
        } catch (Exception ex) {
            // Any exception stops the loop and reports failure, and files copied before the error
            // are left in the destination folder.
            return false;
        }
        return true;
    }

    protected void onPostExecute(final Boolean success) {
        if (success)
            mHandleNameFileManualDuplexCallback.onHandleNameFileFinished();
        else
            mHandleNameFileManualDuplexCallback.onHandleNameFileFailed();
    }

    public void execute(final Void ...params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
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
        // shutdown lets the queued task finish and then lets the thread end, since each call
        // creates its own executor.
        executor.shutdown();
    }
}
