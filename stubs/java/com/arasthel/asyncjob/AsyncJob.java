// Stand-in for AsyncJob: runs jobs on a background thread or on the main looper.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public static void doInBackground(final OnBackgroundJob job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        }).start();
    }

    public static void doOnMainThread(final OnMainThreadJob job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }
}
