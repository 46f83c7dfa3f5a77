/*
 * Background job that uploads the user's image string to the server through UserInfoConnection
 * when the job queue runs it, with a bounded retry on failure.
 */
package com.gallera.tveoapp.jobs;

import android.content.Context;

import com.gallera.tveoapp.net.UserInfoConnection;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class UpdateUserImageJob extends Job {

    private Context context;
    private String imagen;
    private int retries=0;

    public UpdateUserImageJob(Params params, Context context, String imagen) {
        // Always queued at priority 1 and held until network is available.
        super(new Params(1).requireNetwork());
        this.context = context;
        this.imagen = imagen;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        //Actualizamos la imagen del usuario en el servidor
        UserInfoConnection.uploadImage(context, imagen);
    }

    @Override
    protected void onCancel() {

    }

    /**
     * Counts reruns on this instance: the first three failures are retried and the fourth stops,
     * so onRun runs at most four times.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (retries<3) {
            retries++;
            return true;
        } else{
            return false;
        }
    }
}
