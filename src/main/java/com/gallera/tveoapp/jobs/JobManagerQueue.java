/*
 * Lazily creates one JobManager for the process and gives the same one to every caller.
 */
package com.gallera.tveoapp.jobs;

import android.content.Context;

import com.path.android.jobqueue.JobManager;

/**
 * Cola de trabajos única para toda la aplicación.
 */
public class JobManagerQueue {

    private static JobManager jobManager;

    /**
     * Synchronized so two first callers cannot build two managers. It is built on the application
     * context.
     */
    public static synchronized JobManager getInstance(Context context) {
        if (jobManager == null) {
            jobManager = new JobManager(context.getApplicationContext());
        }
        return jobManager;
    }
}
