/*
 * Merges PDF files into one new PDF in a scan folder on a background thread, then reports on the
 * main thread through CombinePDFCallback. execute runs doInBackground on a single-thread executor
 * and posts onPostExecute to the main looper. onPostExecute calls onCombineFinished with the saved
 * file, or onCombineFailed when the result is null. In manual duplex with exactly two files, the
 * first file's pages are interleaved with the second file's pages taken from last to first.
 * Otherwise the files are appended in array order.
 */
package org.calnolin.scan.library.escl;

import android.os.Handler;
import android.os.Looper;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.helpers.FileHelper;

import timber.log.Timber;

public class CombinePDFTask {

    /**
     * Checked before each input file in the append loops and again before saving. When it is set,
     * nothing is written and the null result leads to onCombineFailed.
     */
    private boolean isCancelled;
    private File mScanFolder;
    private CombinePDFCallback mCombinePDFCallback;

    private boolean mIsManualDuplex;

    private File[] mCombineFiles;

    public CombinePDFTask(File scanFolder, File[] combineFiles, boolean isManualDuplex, CombinePDFCallback combinePDFCallback) {

        mScanFolder = scanFolder;
        mCombineFiles = combineFiles;
        mCombinePDFCallback = combinePDFCallback;
        mIsManualDuplex = isManualDuplex;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    /**
     * Returns the saved PDF, or null on cancellation, a page-count mismatch or an I/O error.
     */
    protected File doInBackground(Void... params) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hhmmss", Locale.US);

        int scannedFilesCount = FileHelper.getFileCount(mScanFolder.listFiles());

        // The name is a timestamp followed by the file count plus one. If getFileCount reports 4,
        // the name ends in "(5).pdf".
        File pdf = new File(mScanFolder, sdf.format(new Date()) + "(" + (scannedFilesCount + 1) + ").pdf");

        // Source documents stay open until after outDoc is saved, because the pages added to it
        // come from them. They are closed in the finally block.
        final List<PDDocument> docs = new ArrayList<>();
        PDDocument outDoc = null;
        FileOutputStream fileOutput = null;

        try {

            outDoc = new PDDocument();

            if (!mIsManualDuplex) {

                for (File file : mCombineFiles) {

                    if (isCancelled) {

                        break;
                    }

                    PDDocument doc = PDDocument.load(file);

                    for (PDPage page : doc.getPages()) {

                        outDoc.addPage(page);
                    }

                    docs.add(doc);
                }
            } else {
                // Interleaving needs exactly two files. Any other count in duplex mode falls back
                // to plain concatenation.
                if (mCombineFiles.length == 2) {

                    PDDocument docOdd = PDDocument.load(mCombineFiles[0]);
                    docs.add(docOdd);
                    PDDocument docEven = PDDocument.load(mCombineFiles[1]);
                    docs.add(docEven);

                    // Differing page counts give null, and so onCombineFailed. The finally block
                    // still closes both loaded documents.
                    if (docOdd.getPages().getCount() != docEven.getPages().getCount()) {

                        return null;
                    }

                    // Interleave front pages with back pages taken in reverse order
                    for (int page = 0; page < docOdd.getPages().getCount(); page++) {

                        outDoc.addPage(docOdd.getPages().get(page));
                        // For 3 pages each, the order is odd0, even2, odd1, even1, odd2, even0.
                        outDoc.addPage(docEven.getPages().get(docOdd.getPages().getCount() - 1 - page));
                    }
                } else {

                    for (File file : mCombineFiles) {

                        if (isCancelled) {
                            break;
                        }

                        PDDocument doc = PDDocument.load(file);

                        for (PDPage page : doc.getPages()) {

                            outDoc.addPage(page);
                        }

                        docs.add(doc);
                    }
                }
            }

            File saved = null;
            if (!isCancelled) {
                // The document is first saved to memory, so the output file is only created once
                // saving has succeeded.
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                outDoc.save(out);

                fileOutput = new FileOutputStream(pdf);
                out.writeTo(fileOutput);
                fileOutput.close();
                out.close();
                saved = pdf;
            }

            return saved;

        } catch (FileNotFoundException e) {

            // This must come before the IOException catch because it is a subclass of it. Both
            // catches log and return null.
            Timber.i("FileNotFoundException : %s", e.getMessage());
            return null;
        } catch (IOException e) {

            Timber.i("IOException : %s", e.getMessage());
            return null;
        } finally {

            // Each close has its own try, so one failure is logged and the remaining documents and
            // the stream are still closed.
            for (PDDocument doc : docs) {
                try {
                    doc.close();
                } catch (IOException e) {
                    Timber.i("IOException : %s", e.getMessage());
                }
            }
            try {
                if (outDoc != null) {
                    outDoc.close();
                }
            } catch (IOException e) {
                Timber.i("IOException : %s", e.getMessage());
            }
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                Timber.i("IOException : %s", e.getMessage());
            }
        }
    }

    protected void onPostExecute(File result) {

        if (result != null) {

            mCombinePDFCallback.onCombineFinished(result);
        } else {
            mCombinePDFCallback.onCombineFailed();
        }
    }

    public void execute(final Void... voids) {
        // Each call makes its own executor. Calling shutdown after submitting lets the queued task
        // finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                //background thread
                final File result = doInBackground(voids);

                // Posting to the main looper makes the callback run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        onPostExecute(result);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
