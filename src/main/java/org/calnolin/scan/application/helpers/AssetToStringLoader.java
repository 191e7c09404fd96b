/*
 * Reads a bundled HTML asset into a string on a background thread and hands it to a ResultHandler
 * on the main thread. execute starts a one-off single-thread executor that runs doInBackground,
 * which maps each requested type to an asset file and reads it whole. The result is then posted
 * through a main-looper Handler to onProgressUpdate, which calls the handler, and to
 * onPostExecute, which drops the Context.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class AssetToStringLoader {

    private static final String EN_TEMPLATE_FILE_NAME = "page_template.html";
    private static final String OPEN_SOURCE_FILE = "open_source_licenses.html";
    private Context mContext;
    private final ResultHandler mResultHandler;

    public interface ResultHandler {
        void assetLoaded(String type, String content);
    }

    public AssetToStringLoader(Context context, ResultHandler handler) {
        mContext = context;
        mResultHandler = handler;
    }

    /**
     * Pairs the type string the caller asked for with the text read for it, so the handler can
     * tell which request the content answers.
     */
    class AssetResult {
        private final String type;
        private final String result;

        AssetResult(String type, String result) {
            this.type = type;
            this.result = result;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    protected AssetResult doInBackground(String... strings) {
        AssetResult assetResult = null;
        // Every type is read in turn, but assetResult is overwritten each time, so only the last
        // type that loaded is returned; a type whose read throws IOException leaves the previous
        // result in place.
        for (String type : strings) {
            String filename;
            // Only the open-source-licenses type picks the licenses file; every other type,
            // unknown ones included, falls back to the page template.
            if (TextUtils.equals(Constants.TYPE_OPEN_SOURCE_LICENSES, type)) {
                filename = OPEN_SOURCE_FILE;
            } else {
                filename = EN_TEMPLATE_FILE_NAME;
            }
            Scanner scanner = null;
            try {
                scanner = new Scanner(mContext.getAssets().open(filename));
                String html;
                // The \\A delimiter matches only at the start of input, so the single next token
                // is the whole file; an empty asset has no token and yields an empty string.
                if (scanner.useDelimiter("\\A").hasNext()) {
                    html = scanner.next();
                } else {
                    html = "";
                }
                assetResult = new AssetResult(type, html);
            } catch (IOException e) {
                Timber.e(e, "Error loading resource");
            } finally {
                if (scanner != null) {
                    try {
                        scanner.close();
                    } catch (Exception e) {
                        Timber.e(e, "could not close asset Scanner");
                    }
                }
            }
        }
        return assetResult;
    }

    protected void onProgressUpdate(AssetResult... values) {
        for (AssetResult value : values) {
            mResultHandler.assetLoaded(value.type, value.result);
        }
    }

    protected void onPostExecute(Void aVoid) {
        mContext = null;
    }

    /**
     * Runs the task in the background like the android AsyncTask
     * @param params variable length string to be processed
     */
    public void execute(String... params) {
        // Each call creates its own executor; shutdown right after submitting lets the queued task
        // finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            AssetResult assetResult = doInBackground(params);

            // Posting to the main looper makes the ResultHandler run on the UI thread; a null
            // result skips the handler but the Context reference is still cleared.
            handler.post(() -> {
                if (assetResult != null) {
                    onProgressUpdate(assetResult);
                }
                onPostExecute(null);
            });
        });
        executor.shutdown();
    }
}
