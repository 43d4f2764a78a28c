/*
 * Reads the saved search terms through SearchedTermsManager on a background thread and delivers
 * the list to the callback on the UI thread. The string parameters are not read.
 */
package de.meldalio.tolino.search.async;

import android.content.Context;
import android.os.AsyncTask;

import de.meldalio.tolino.search.business.model.SearchedTerm;
import de.meldalio.tolino.search.interfaces.SearchedTermsLoadedCallback;
import de.meldalio.tolino.search.persistence.SearchedTermsManager;

import java.util.List;

public class LoadSearchedTermsAsyncTask extends AsyncTask<String, List<SearchedTerm>, List<SearchedTerm>> {

    private final SearchedTermsLoadedCallback callback;
    private Context context;

    public LoadSearchedTermsAsyncTask(Context context, final SearchedTermsLoadedCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<SearchedTerm> doInBackground(String... params) {
        // A new manager is built from the stored context on each run.
        SearchedTermsManager termsManager = new SearchedTermsManager(context);
        return termsManager.loadSearchedTerms();
    }

    @Override
    protected void onPostExecute(List<SearchedTerm> result) {
        super.onPostExecute(result);
        // The callback receives whatever loadSearchedTerms returned, unchanged.
        callback.onCommandCompleted(result);
    }
}
