/*
 * Runs a subclass's runTask on a background thread and shows an optional progress dialog
 * meanwhile. The dialog appears in onPreExecute and is cancelled when the task finishes or is
 * cancelled. With a null dialog the same steps run with no dialog.
 */
package com.quarorix.in.picker;

import android.app.Dialog;
import android.os.AsyncTask;

import app.dialog.ProgressDialog2;

public abstract class AsyncDialogTask extends AsyncTask<Object, Object, Object> {
    protected ProgressDialog2 dialog;

    /**
     * A supplied dialog is made cancelable before it is stored.
     */
    public AsyncDialogTask(ProgressDialog2 dialog) {
        if(dialog != null) {
            dialog.setCancelable(true);
        }
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return runTask();
    }
    /**
     * Runs off the main thread, so it must not touch views; its return value reaches
     * onPostExecute.
     */
    protected abstract Object runTask();

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ProgressDialog2 dialog = this.dialog;
        if(dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        ProgressDialog2 dialog = this.dialog;
        if(dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Dialog d = this.dialog;
        if(d != null) {
             d.show();
        }
    }
}
