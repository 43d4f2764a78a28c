/*
 * Stores one search term through SearchedTermsManager off the main thread, then signals the
 * callback on the UI thread. Only params[0] is saved, so execute must be given at least one
 * string.
 */
package de.meldalio.tolino.search.async;

import android.content.Context;
import android.os.AsyncTask;

import de.meldalio.tolino.search.business.model.SearchedTerm;
import de.meldalio.tolino.search.interfaces.SuccessCallback;
import de.meldalio.tolino.search.persistence.SearchedTermsManager;

public class SaveSearchAsyncTask extends AsyncTask<String, Void, Void> {

    private final SuccessCallback callback;
    private Context context;

    public SaveSearchAsyncTask(Context context, final SuccessCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(final String... params) {
        final SearchedTermsManager termsManager = new SearchedTermsManager(context);
        termsManager.saveSearchedTerm(new SearchedTerm(params[0]));
        return null;
    }

    @Override
    protected void onPostExecute(final Void param) {
        super.onPostExecute(param);
        // onSuccess runs only after doInBackground returns normally. If saving throws,
        // onPostExecute is not reached.
        callback.onSuccess();
    }
}
