/*
 * Loads a list of items on a background task, shows them in a selectable list, and runs an action
 * supplied by a subclass on the chosen items. onCreate builds the adapter over an empty list and
 * wires the views through initCommonViews. It then starts LoadContentAsynchTask, whose
 * onPostExecute hands the loaded list to the adapter and refreshes the buttons and the selection
 * title. Pressing the action button goes through the mobile-network warning into doAction, which
 * keeps the returned call bean so that cancelling the progress dialog can kill it. Progress
 * listeners come lazily from subclass factories and are released on destroy or cancel.
 */
package com.meldalio.tolino.android.ui.activities;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.adapter.GenericListContentAdapter;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.android.ui.interfaces.ItemSelectionChanged;
import com.meldalio.tolino.android.ui.listener.ItemProgressListener;
import com.meldalio.tolino.android.ui.listener.OverallProgressListener;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic base acitivity for showing the remote or local content installed on the device.
 * 
 * @param <T>
 *            The listed elements type.
 */
public abstract class GenericListContentActivity<T> extends BaseActivity implements ItemSelectionChanged {

    /**
     * Fragment tag for the login dialog; onCreate removes any fragment still attached under this
     * tag before it may show a new one.
     */
    public static final String LOGIN_DIALOG_TAG = "LOGIN_DIALOG";
    /**
     * Intent extra whose string becomes the action button label; when it is absent the label is
     * empty.
     */
    public static final String EXTRA_ACTION_BUTTON_TEXT = "action_button_text";

    /**
     * Holds the displayed items and their selection state; created in onCreate and given each
     * newly loaded list by the load task.
     */
    protected GenericListContentAdapter contentAdapter;
    
    /**
     * The list last handed to the adapter; onPostExecute replaces it under contentListLockMonitor
     * rather than changing its contents.
     */
    protected List<T> localContentList;

    protected ItemProgressListener itemProgressListener;

    protected OverallProgressListener overallProgressListener;

    /**
     * Call bean of the running action, set by doAction; onProgressDialogCancel kills that call and
     * clears this field.
     */
    protected CommandCallBean actionBean;
    
    private TelekomButton actionButton;
    
    private LinearLayout bottomButtonArea;

    private Button cancelButton;

    private Button selectAllButton;

    private View buttonContainer;

    /**
     * Cached copy of the adapter's all-selected state, refreshed by selectionChanged; doAction
     * picks between its two hooks by this flag.
     */
    private boolean isAllSelected = false;

    /**
     * Current loader; refreshContentList replaces it only when it is null or no longer pending or
     * running.
     */
    private GenericListContentActivity<T>.LoadContentAsynchTask loadContentAsyncTask;
    
    /**
     * Guards the assignment of localContentList and the adapter, both in onCreate and in
     * onPostExecute.
     */
    private Object contentListLockMonitor = new Object();
    
    /**
     * Releases both progress listeners and nulls them, so the next refreshListenerStates asks the
     * subclass for new ones.
     */
    protected void cleanListenerStates() {
        if (itemProgressListener != null){
            itemProgressListener.cleanUp();
        }
        
        if (overallProgressListener != null){
            overallProgressListener.cleanUp();
        }
        
        itemProgressListener = null;
        overallProgressListener = null;
    }

    /*
     * Sets the file size of each deliverable whose content is present locally.
     */
    protected void enrichWithFileSize(List<BeanDeliverable> deliverables) {
        for (BeanDeliverable beanDeliverable : deliverables) {
            if (beanDeliverable.hasLocalContent()) {
                File handle = new File(beanDeliverable.getContentPath());
                // A deliverable whose local path does not exist on disk keeps whatever file size
                // it already had.
                if (handle != null && handle.exists() == true) {
                    beanDeliverable.setFileSize(handle.length());
                }
            }
        }
    }

    /**
     * Which items count as elements for the action is decided by the adapter, not here.
     */
    protected List<T> getElementsForAction() {
        return contentAdapter.getElementsForAction();
    }

    /**
     * Hook called by onCreate before the title is read and before the adapter exists; the default
     * ignores the intent.
     */
    protected void handleIntent(Intent intent) {
    }
    
    /**
     * Must run after every setContentView, because it looks up fresh view instances; it expects
     * contentAdapter to exist already.
     */
    private void initCommonViews(){
        ListView listView = (ListView) findViewById(R.id.generic_content_activity_list);
        listView.setAdapter(contentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click toggles the row first, then selectionChanged updates the cached flag,
                // the title count and the action button.
                contentAdapter.toggleListItemSelection(view);
                selectionChanged();
            }
        });
        LinearLayout emptyListView = (LinearLayout) findViewById(R.id.offline_content_activity_list_empty_view);
        listView.setEmptyView(emptyListView);
        initEmptyView(getResources().getConfiguration());
        selectAllButton = (Button) findViewById(R.id.all_button);
        buttonContainer = findViewById(R.id.cloud_actionbar_button_container);
        cancelButton = (Button) findViewById(R.id.cloud_content_handling_activity_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton = (TelekomButton) findViewById(R.id.cloud_content_handling_activity_ready_button);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCellularNetworkConnectionWarning();
            }
        });
        // Starts disabled; setActionItemCount enables it once at least one item is selected.
        actionButton.setEnabled(false);
        bottomButtonArea = (LinearLayout) findViewById(R.id.cloud_content_handling_activity_ready_button_area);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        setButtonEnableState();
    }

    /**
     * Executes the action on the selected items.
     */
    protected void doAction() {
        // Uses the flag selectionChanged last recorded: with 5 of 5 items selected doActionForAll
        // runs, with 2 of 5 doActionOnSeveral.
        if (isAllSelected) {
            actionBean = doActionForAll();
        }
        else {
            actionBean = doActionOnSeveral();
        }
    }
    
    /**
     * Shows a dialog notifing the user about the consequences of the action while only a mobile connection is active.
     */
    private void showCellularNetworkConnectionWarning() {
        // The dialog is built on every press. Its continue button runs doAction and then
        // dismisses, while its cancel button only dismisses.
        DialogFragment dialog = BaseDialogFactory.createTwoButtonDialog(this, getMobileDataAlertDialogTitle(), getMobileDataAlertDialogMessage(), "", "", getString(R.string.download_over_mobile_network_warning_dialog_cancel_button_text), getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doAction();
                dialog.dismiss();
            }
        }, false, false, false, null);

        // When some non-mobile connection is present the action runs at once without any prompt.
        if (NetworkUtils.hasOnlyMobileConnection(this)) {
            showDialog(dialog);
        }
        else {
            doAction();
        }
    }

    private void showDialog(DialogFragment dialog) {
        DialogFragment networkDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
        // Nothing is shown while the activity is finishing or when a dialog under the same tag is
        // already attached, so repeated taps do not stack warnings.
        if (!isFinishing() && (dialog != null) && (networkDialog == null)) {
            dialog.show(getFragmentManager(), BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
        }
    }

    /**
     * Hides the empty view icon in landscape orientation and shows it otherwise.
     * 
     * @param newConfiguration
     *            The new configuration adopting the empty view to.
     */
    private void initEmptyView(Configuration newConfiguration) {
        final ImageView emptyViewIcon = (ImageView) findViewById(R.id.offline_content_activity_list_empty_view_icon);
        // Any orientation other than landscape shows the icon.
        if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            emptyViewIcon.setVisibility(View.GONE);
        }
        else {
            emptyViewIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemSelectionChanged() {
        selectionChanged();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The label is read from the old button before setContentView replaces the views, then put
        // back on the new one, since initCommonViews does not set it.
        CharSequence actionButtonText = actionButton.getText();
        setContentView(R.layout.generic_list_content_activity);
        setTitle(getListActivityTitle());
        initCommonViews();
        actionButton.setText(actionButtonText);
        // The adapter survives the re-inflation, so selectionChanged restores the title and button
        // state from it; refreshListenerStates only fills in listeners that are null.
        selectionChanged();
        refreshListenerStates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_content_activity);

        // A login dialog left over from an earlier instance is removed so it does not appear
        // alongside the one this method may create below.
        Fragment dlg = getFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        if (dlg != null){
            getFragmentManager().beginTransaction().remove(dlg).commit();
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_offline_selection);
        ((TelekomTextView) findViewById(R.id.title)).setText(R.string.cloud_content_handling_activity_title_header);
        ImageButton home = (ImageButton) findViewById(R.id.home_button);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // handleIntent runs before getListActivityTitle, so a subclass can use intent values that
        // the title depends on.
        handleIntent(getIntent());
        setTitle(getListActivityTitle());

        // The adapter starts over an empty list; the real items arrive when the load task
        // finishes.
        synchronized (contentListLockMonitor){
        	localContentList = new ArrayList<T>();
        	contentAdapter = new GenericListContentAdapter<T>(this, localContentList, this);
        }
        
        String actionButtonText = "";
        if (getIntent() != null && getIntent().hasExtra(EXTRA_ACTION_BUTTON_TEXT)) {
            actionButtonText = getIntent().getStringExtra(EXTRA_ACTION_BUTTON_TEXT);
        }
        // This sets the label through a local lookup; initCommonViews then binds the actionButton
        // field to the same view.
        Button actionButton = (Button) findViewById(R.id.cloud_content_handling_activity_ready_button);
        actionButton.setText(actionButtonText);
        
        initCommonViews();
        refreshContentList();
        refreshListenerStates();
        
        /*
         * Asks the user to log in when no refresh token is available.
         */
        TokenManager tokenManager = TokenManager.getInstance();
        // Without a refresh token the login dialog is shown. A successful login recreates the
        // activity so it reloads from scratch, and a failed one is only logged.
        if(tokenManager.hasRefreshToken() == false){
        	
        	LoginDialog.LoginDialogFragment dialog = BooksDialogFactory.createLoginDialog(this, true, new LoginDialog.LoginFinishedListener() {
				
				@Override
				public void onLoginFailed(Throwable fail) {
					Logger.e(fail);
				}
				
				@Override
				public void onLoginFinished() {
					//reset
					recreate();
				}

				@Override
				public void onStartLoginAddition(LoginDialog dialog) {
					dialog.dismiss();
				}
			});

			dialog.show(getFragmentManager(), LOGIN_DIALOG_TAG);
        
        }
        
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// cancel(false) does not interrupt a running doInBackground, and AsyncTask skips
    	// onPostExecute for a cancelled task, so the dead activity's views are not touched.
    	if (loadContentAsyncTask != null){
    		loadContentAsyncTask.cancel(false);
    	}

    	if (contentAdapter != null){
    		contentAdapter.cleanUp();
    	}
    	
    	cleanListenerStates();
    }

    @Override
    protected void onProgressDialogCancel() {
        // Kills the running action call, drops the listeners and hides the dialog, then reloads
        // the list from the subclass.
        if (actionBean != null) {
            ContentFacade.killCall(actionBean);
            actionBean = null;
        }
        cleanListenerStates();
        hideProgressDialog();
        refreshContentList();
    }

    private void selectAll() {
        // Acts as a toggle: with 3 of 3 selected it deselects all, and with 1 of 3 it selects all.
        // An empty list gives 0 == 0, so deselectAll runs.
        if (contentAdapter.getSelectedCount() == contentAdapter.getCount()) {
            contentAdapter.deselectAll();
        }
        else {
            contentAdapter.selectAll();
        }

        selectionChanged();
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the reference list containing all installed docs or user books to the adapter.
     */
    public void refreshContentList() {

        // A new load starts only when there is no task or the previous one has finished; a call
        // made while one is pending or running is dropped, and that run's result is used.
        if ((loadContentAsyncTask == null) || (( loadContentAsyncTask.getStatus() != AsyncTask.Status.RUNNING ) && ( loadContentAsyncTask.getStatus() != AsyncTask.Status.PENDING ))){
            loadContentAsyncTask = new LoadContentAsynchTask();
            loadContentAsyncTask.execute((Void[]) null);        	
        }
    }
    
    private void refreshItemProgressListenerState(){
        // Asks the subclass only once; an existing listener is kept until cleanListenerStates
        // nulls it.
        if (itemProgressListener == null){
        	itemProgressListener = getItemProgressListener();
        }        
    }

    protected void refreshListenerStates(){
        refreshItemProgressListenerState();
        refreshOverallProgressListener();   	
    }

    private void refreshOverallProgressListener(){
        if (overallProgressListener == null){        	
            overallProgressListener = getOverallProgressListener();
        }    	
    }
    
    /**
     * Keeps the cached flag and the title and buttons in line with the adapter's selection after
     * any change.
     */
    private void selectionChanged(){
        isAllSelected = contentAdapter.isAllSelected();
        setActionItemCount(contentAdapter.getSelectedCount());
    }

    protected void setActionItemCount(int selectedCount) {
        TelekomTextView title = (TelekomTextView) findViewById(R.id.title);
        // The plural form is picked by the count, and the count is filled into it; e.g. 2 selects
        // the "other" form with 2 inserted. It is replaced for zero or negative counts.
        String titleSelection = getResources().getQuantityString(R.plurals.cloud_selection_title, selectedCount, selectedCount);

        if (selectedCount <= 0) {
            titleSelection = getString(R.string.cloud_selection_title_none_choosen);
            actionButton.setEnabled(false);
        }
        else {
            actionButton.setEnabled(true);
        }

        title.setText(titleSelection);
        // When every item is selected the button offers to clear the selection; an empty list also
        // matches here, because 0 equals 0.
        if (selectedCount == contentAdapter.getCount()) {
            selectAllButton.setText(R.string.generic_list_content_activity_none_button_text);
        }
        else {
            selectAllButton.setText(R.string.generic_list_content_activity_all_button_text);
        }

        // The top button container is hidden while the list is empty.
        if (contentAdapter.getCount() == 0) {
            buttonContainer.setVisibility(View.GONE);
        }
        else {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bottom action area only when the adapter holds items; called after wiring views
     * and after each load.
     */
    protected void setButtonEnableState() {
        if (contentAdapter.getCount() == 0) {
            bottomButtonArea.setVisibility(View.GONE);
        }
        else {
            bottomButtonArea.setVisibility(View.VISIBLE);
        }
    }

    private void toggleCheckbox() {
        
    	// Flips only the cached flag; the adapter's selection is left as it is.
    	isAllSelected = !isAllSelected;
    }

    /**
     * The two action hooks start the work and return its call bean, which is kept so a cancel can
     * kill the call.
     */
    protected abstract CommandCallBean doActionForAll();

    protected abstract CommandCallBean doActionOnSeveral();

    protected abstract ItemProgressListener getItemProgressListener();

    protected abstract String getListActivityTitle();

    /**
     * Called from doInBackground on a worker thread, so implementations must not touch views.
     */
    protected abstract List<T> getListToDisplay();

    protected abstract String getMobileDataAlertDialogMessage();

    protected abstract String getMobileDataAlertDialogTitle();

    protected abstract OverallProgressListener getOverallProgressListener();

	/**
	 * onPreExecute shows a progress dialog, doInBackground fetches the list through
	 * getListToDisplay, and onPostExecute applies it on the UI thread.
	 */
	private class LoadContentAsynchTask extends AsyncTask<Void, Void, List<T>> {
		@Override
		protected List<T> doInBackground(Void... params) {
			return getListToDisplay();
		}
		 
		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			
			// Closes the progress dialog opened in onPreExecute before the results are applied.
			hideProgressDialog();

			synchronized (contentListLockMonitor){
				localContentList = result;

				// The adapter normally exists from onCreate. The else branch builds a new one,
				// which this code does not attach to the ListView.
				if (contentAdapter != null) {
					contentAdapter.updateLocalContentList(result);
				} else {
					contentAdapter = new GenericListContentAdapter<T>(GenericListContentActivity.this, result, GenericListContentActivity.this);
				}				
			}
			
			// Button visibility and the selection title are recomputed from the adapter's new item
			// count.
			setButtonEnableState();
			selectionChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog(true, false);
		}

		}
}
