/*
 * Copies each file in mFiles into the scan folder under a new timestamp-based name. It sets each
 * copy's last-modified time from the matching file in the front-side array, then in the back-side
 * array, in order. The work runs on a new single-thread executor. The Boolean result is posted to
 * the main looper, where onPostExecute calls the callback's finished or failed method. mFiles must
 * hold at least as many entries as the front and back arrays combined cover, since index i is
 * mapped into them.
 */
package org.calnolin.scan.application.helpers.manualduplex;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.calnolin.scan.library.shared.helpers.FileHelper;

public class UncombineManualDuplexTask {

    private File mScanFolder;
    private File[] mFiles;
    private File[] mManualFrontSideFolder;
    private File[] mManualBackSideFolder;
    private UncombineManualDuplexCallback mUncombineManualDuplexCallback;

    public interface UncombineManualDuplexCallback {
        void onUncombineFinished();
        void onUncombineFailed();
    }

    public UncombineManualDuplexTask(File scanFolder, File[] files, File[] manualFrontSideFolder, File[] manualBackSideFolder, UncombineManualDuplexCallback uncombineManualDuplexCallback) {
        mScanFolder = scanFolder;
        mFiles = files;
        mManualFrontSideFolder = manualFrontSideFolder;
        mManualBackSideFolder = manualBackSideFolder;
        mUncombineManualDuplexCallback = uncombineManualDuplexCallback;
    }

    protected Boolean doInBackground(final Void... params) {
        try {
            for (int i = 0; i < mFiles.length; i++) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_hhmmss", Locale.US);
                //consider adding a random number to future-proof
                String filename = format.format(new Date()) + "(" + (FileHelper.getFileCount(mScanFolder.listFiles()) + 1) + ").";
                // The name is the formatted current time, then "(" plus the folder's file count
                // plus one, then ")." and the source's extension. With 4 files counted and a jpg
                // source, the suffix is "(5).jpg". The count is read again on every pass, after
                // the previous copy.
                File dstFile = new File(mScanFolder, filename + FilenameUtils.getExtension(mFiles[i].getPath()));
                FileUtils.copyFile(mFiles[i], dstFile);

                // The first front-array-length files take front timestamps, and the rest take back
                // timestamps. With 3 fronts, i = 4 maps to back index 1.
                if(i < mManualFrontSideFolder.length)
                    dstFile.setLastModified(mManualFrontSideFolder[i].lastModified());
                else {
                    int indexFolder = i - mManualFrontSideFolder.length;
                    dstFile.setLastModified(mManualBackSideFolder[indexFolder].lastModified());
                }
            }

        } catch (Exception ex) {
            // The first failure ends the loop, and copies already made stay in the scan folder.
            return false;
        }

        return true;
    }

    protected void onPostExecute(final Boolean success) {
        if (success) {
            mUncombineManualDuplexCallback.onUncombineFinished();
        } else {
            mUncombineManualDuplexCallback.onUncombineFailed();
        }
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
        executor.shutdown();
    }
}
