/*
 * Background job that sends a Usuario's profile data to the server through UserInfoConnection when
 * the queue runs it, with a bounded retry.
 */
package com.gallera.tveoapp.jobs;

import android.content.Context;

import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class UpdateUserInfoJob extends Job {

    private Context context;
    private Usuario usuario;
    private int retries=0;

    public UpdateUserInfoJob(Params params, Context context, Usuario usuario) {
        // Priority and network needs come entirely from the caller's Params.
        super(params);
        this.context = context;
        this.usuario = usuario;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        //Actualizamos la información del usuario en el servidor
        UserInfoConnection.updateUserInfo(context, usuario);
    }

    @Override
    protected void onCancel() {

    }

    /**
     * A null throwable never reruns; otherwise up to three reruns are allowed, so onRun runs at
     * most four times in total.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (throwable!=null && retries<3) {
            retries++;
            return true;
        } else {
            return false;
        }
    }
}
