/*
 * Loads deliverable beans for a list of IDs off the main thread and hands the list to a listener.
 * AsyncTask runs doInBackground on a worker thread and then onPostExecute on the UI thread, so the
 * listener is called on the UI thread. A task instance can be executed only once.
 */
package com.meldalio.tolino.tasks;

import android.os.AsyncTask;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.List;

public class FetchDeliverablesTask extends AsyncTask<Void, Void, List<BeanDeliverable>> {
    private List<String> deliverableIds;
    private AsyncResultListener asyncResultListener;

    public FetchDeliverablesTask(AsyncResultListener asyncResultListener, List<String> deliverableIds) {
        this.deliverableIds = deliverableIds;
        this.asyncResultListener = asyncResultListener;
    }

    @Override
    protected List<BeanDeliverable> doInBackground(Void... params) {
        List<BeanDeliverable> result = DataFacade.getDeliverableList(this.deliverableIds);
        return result;
    }

    @Override
    protected void onPostExecute(List<BeanDeliverable> result) {
        // A null listener is allowed, and the loaded list is then dropped.
        if (asyncResultListener != null) {
            asyncResultListener.onFinished(result);
        }
    }
}
