/*
 * Reads the whole text of a DocumentFile through the context's content resolver as UTF-8 on a
 * background thread. It then hands the string to the callback on the main thread.
 * setFinishedCallback returns this for chaining and must be called before execute, because
 * onPostExecute calls the stored action without a null check.
 */
package org.calnolin.scan.application.helpers.readtxtfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.calnolin.scan.library.shared.java8.Action1;

public class ReadTXTFileDFExecutors {

    private Context mContext;
    private Action1<String> mContentFile;

    public ReadTXTFileDFExecutors(Context context) {
        mContext = context;
    }

    public ReadTXTFileDFExecutors setFinishedCallback(Action1<String> action) {
        mContentFile = action;
        return this;
    }

    protected String doInBackground(final DocumentFile... params) {
        return readFile(params);
    }

    protected void onPostExecute(final String result) {
        mContentFile.call(result);
    }

    private String readFile(DocumentFile[] file) {
        String content = "";
        // Only the first argument is read, and any further DocumentFiles are ignored.
        // try-with-resources closes the stream.
        try (InputStream in = mContext.getContentResolver().openInputStream(file[0].getUri())) {
            content = IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void execute(final DocumentFile ...params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        onPostExecute(result);
                    }
                });
            }
        });
        // Each execute call creates and shuts down its own executor, and the queued read still
        // completes.
        executor.shutdown();
    }
}
