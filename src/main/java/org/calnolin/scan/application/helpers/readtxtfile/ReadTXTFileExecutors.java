/*
 * Reads a local File's text line by line on a background thread and passes the result to the
 * callback on the main thread through a Handler on the main looper. The callback must be set with
 * the chainable setFinishedCallback before execute, because onPostExecute calls it
 * unconditionally.
 */
package org.calnolin.scan.application.helpers.readtxtfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action1;

public class ReadTXTFileExecutors {

    private Context mContext;
    private Action1<String> mContentFile;

    public ReadTXTFileExecutors(Context context) {
        mContext = context;
    }

    public ReadTXTFileExecutors setFinishedCallback(Action1<String> action) {
        mContentFile = action;
        return this;
    }

    protected String doInBackground(final File... params) {
        return readFile(params);
    }

    protected void onPostExecute(final String result) {
        mContentFile.call(result);
    }

    private String readFile(File[] file) {
        StringBuilder content = new StringBuilder();
        // Only file[0] is read, and the reader is closed by try-with-resources.
        try (BufferedReader br = new BufferedReader(new FileReader(file[0].getPath()))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips \n, \r or \r\n, and "\n" is appended to every line. So "a\r\nb"
                // becomes "a\nb\n", with a trailing newline even if the file had none.
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            // On an IOException, whatever lines were already read are returned. A file that cannot
            // be opened yields an empty string.
            e.printStackTrace();
        }
        return content.toString();
    }

    public void execute(final File ...params) {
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
        executor.shutdown();
    }
}
