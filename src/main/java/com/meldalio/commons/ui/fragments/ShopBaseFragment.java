/*
 * Abstract base for a fragment that hosts a ShopWebView, sharing its page and login state with
 * subclasses that supply initShop, startShopView and loadNextUrlAfterBreak. On resume it acts on
 * one-shot flags: a set reloadOnResume restarts the shop view, and a set reloadAfterLoginAddition
 * resumes URL loading after login. It then switches the window to adjust-resize soft input and
 * registers on the Otto bus, and onPause undoes both. When the view is destroyed, the stored last
 * book sync date is reset to 0 unless wasMetadataSynchronized was set. LoadResellerConfigListener
 * defers initShop to the UI thread until a service call has finished.
 */
package com.meldalio.commons.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.ShopWebView;

public abstract class ShopBaseFragment extends Fragment {

    public enum ShopOpenedFrom { SHOPS, SHELVES, RECOMMENDATIONS, GLOBAL_SEARCH }

    protected int previousSoftInputMethod;


    protected static final String APP_INTEGRATION_TYPE = "APP";
    protected Boolean mComeFromLoginPage = false;
    protected boolean mHeaderShouldShow = false;
    protected String mHeaderTitleFromShop;
    protected String mHeaderUrlFromShop;
    public boolean backEnabled;
    protected String loginFailUrl;
    protected String bookshopDomain;

    protected String bookToOpen = null;
    protected String extractURL;
    protected boolean mLeaveShop = false;

    /**
     * if metadata was not synchronized, the last sync date is reset when the view is destroyed
     */
    protected boolean wasMetadataSynchronized = false;

    protected ShopWebView webView;

    protected ViewGroup closeButton;

    protected boolean reloadOnResume = false;
    protected String urlToCallAtStart;
    protected boolean isLoadingInitialWebsite;
    protected String urlToCallAfterReStart;
    protected boolean reloadAfterLoginAddition = false;


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The web view state is written on the UI thread; when already on it, runOnUiThread runs
        // the action at once, before super saves its own state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    webView.saveState(outState);
            }
        });
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (reloadOnResume) {
            // Each flag is cleared before its action runs, so one setting triggers exactly one
            // reload.
            reloadOnResume = false;
            startShopView();
        }

        if (reloadAfterLoginAddition) {
            reloadAfterLoginAddition = false;
            // Set before loadNextUrlAfterBreak so the subclass sees that loading follows a login.
            mComeFromLoginPage = true;
            loadNextUrlAfterBreak();
        }
        // The current mode must be captured before it is overwritten, because onPause restores
        // this saved value.
        previousSoftInputMethod = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Paired with unregister in onPause, so the fragment receives bus events only while
        // resumed.
        OttoBusManager.getBus().register(this);
    }


    @Override
    public void onDestroyView() {
        if (!wasMetadataSynchronized) {
            // A zero date marks the books as never synced.
            ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(0l);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items other fragments or the activity added, so no options menu items show while
        // the shop is displayed.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        OttoBusManager.getBus().unregister(this);
        getActivity().getWindow().setSoftInputMode(previousSoftInputMethod);
    }

    protected void goToPreviousFragment() {
        // getFragmentManager returns null once the fragment is detached, so the pop is skipped
        // then.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    public boolean hasUrlChanged(String pNewUrl) {
        boolean urlHasChanged = true;

        if (webView==null) return true;

        String oldUrl=webView.getUrl();
        // Only a single slash is removed, so "x//" becomes "x/" and still differs from "x".
        if (null!=oldUrl && oldUrl.endsWith("/")) {oldUrl=oldUrl.substring(0,oldUrl.length()-1);}
        String newUrl=pNewUrl;
        if (newUrl.endsWith("/")) {newUrl=newUrl.substring(0,newUrl.length()-1);}

        if (oldUrl!=null && oldUrl.equalsIgnoreCase(newUrl)) {
            urlHasChanged = false;
        }
        return urlHasChanged;
    }
    protected class LoadResellerConfigListener implements BusinessServiceListener {

        Bundle savedInstance;
        public LoadResellerConfigListener(Bundle pSavedInstance) { savedInstance = pSavedInstance; }

        @Override
        public void onCallFinished() {
            Activity activity = ShopBaseFragment.this.getActivity();
            // A detached fragment has no activity, and then the callback is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task, because the fragment can be removed
                    // between posting and running.
                    if (ShopBaseFragment.this.isAdded())
                        initShop(savedInstance);
                }
            });
        }

        @Override
        public void onCallFailed(Throwable fail) {
        }
    }

    protected abstract void initShop(Bundle pSavedInstance);
    protected abstract void loadNextUrlAfterBreak();

    protected abstract void startShopView();


}
