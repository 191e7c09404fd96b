/*
 * Runs one supplied action on a background thread, then a second on the main thread, with no
 * storage access and no data passed between them. execute calls doInBackground on a single-thread
 * executor, which runs the process callback. It then posts onPostExecute to the main looper, which
 * runs the finish callback.
 */
package org.calnolin.scan.application.helpers.favoritefiles;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.java8.Action0;

public class ReturnToNormalExecutors {
    private Action0 mFinish;
    private Action0 mProcess;

    public ReturnToNormalExecutors setFinishedCallback(Action0 finish) {
        mFinish = finish;
        return this;
    }

    public ReturnToNormalExecutors setProcessCallback(Action0 process) {
        mProcess = process;
        return this;
    }

    protected void doInBackground() {
        // The process step is optional; with none set, the task only moves to the worker thread
        // and back before finish runs.
        if (mProcess != null) mProcess.call();
    }

    protected void onPostExecute() {
        // Unlike the process callback, finish is called without a null check, so it must be set
        // before execute.
        mFinish.call();
    }

    // Simulate Async Task
    public void execute() {
        // Each call creates its own executor, shut down once the task has been submitted.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
        executorService.shutdown();
    }
}
