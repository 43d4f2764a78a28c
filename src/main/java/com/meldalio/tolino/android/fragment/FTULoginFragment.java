/*
 * First-run screen that offers either logging in or skipping. Both buttons follow the same path:
 * show a progress indicator, remove any existing account, and wipe local data on a background
 * AsyncTask. The wipe covers all database tables, recent activities, established directories and
 * last-modified timestamps. When the wipe finishes on the main thread, the indicator is hidden and
 * the recents screen opens; login also creates a new account on a worker thread before navigating.
 * While resumed, the screen drops the container's top margin and locks portrait, and it restores
 * the action-bar-height margin in onPause.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.interfaces.ClearDataListener;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.persistence.db.DbHelper;

public class FTULoginFragment extends Fragment implements BackHandler {
	
	private TelekomButton loginButton;
	private TelekomTextView skipButton;
	private ImageView logo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ((NavigationActivity)getActivity()).getActionBar().hide();
	    View rootView = inflater.inflate(R.layout.fragment_ftu_login, null);
	    TelekomTextView title = (TelekomTextView) rootView.findViewById(R.id.ftu_login_title);
	    // The title string takes the configured brand name as its format argument.
	    title.setText(getString(R.string.ftu_login_title, ApplicationProperties.getInstance().getConfigBrandName()));
	    TelekomTextView description = (TelekomTextView) rootView.findViewById(R.id.ftu_description_text);
	    // Lets the description text scroll when it is longer than its view.
	    description.setMovementMethod (new ScrollingMovementMethod());
	    loginButton = (TelekomButton) rootView.findViewById(R.id.ftu_login_button);
	    skipButton = (TelekomTextView) rootView.findViewById(R.id.ftu_skip_button);
	    logo = (ImageView) rootView.findViewById(R.id.logo);
	    setupLoginButton();
	    setupSkipButton();
	    setDachLogo();
	    return rootView;
    }
	
	private void setDachLogo() {
		if (BrandHelper.isThalia_dach()) {
			// For this brand, the stored country selection is lower-cased and appended to a fixed
			// prefix to form a drawable name. That name is resolved with getIdentifier in the app
			// package, which returns 0 when no such drawable exists.
			String lang = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
			int drawableID = getActivity().getApplicationContext().getResources().getIdentifier(
					"thalia__" + lang.toLowerCase(), "drawable", getActivity().getApplicationContext().getPackageName());
			logo.setImageResource(drawableID);
		} else {
			// Other brands use the fixed logo drawable, set as the view background rather than as
			// its image.
			logo.setBackground(getResources().getDrawable(R.drawable.logo));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ViewGroup containerView = (ViewGroup) getActivity().findViewById(R.id.container);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Restores a top margin equal to the action bar height in pixels, undoing the zero margin
		// set in onResume.
		params.setMargins(0, (int)getActivity().getResources().getDimension(R.dimen.actionbar_height), 0, 0);
		containerView.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewGroup containerView = (ViewGroup) getActivity().findViewById(R.id.container);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		containerView.setLayoutParams(params); 
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	private void setupLoginButton(){
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
	            // The indicator stays up through account removal and the background wipe; it is
	            // hidden only in dataCleared.
	            OttoBusManager.getProgressDialogBus().post( new ShowProgressBarEvent(false) );
	            // Any existing account is removed before local data is cleared.
	            if ( AuthUtils.hasAccount(getActivity()) ) {
        			AuthUtils.removeAccount(getActivity());
	    		}
	            clearCloudData (new ClearDataListener() {
	            	@Override
	            	public void dataCleared() {
	            		// dataCleared arrives on the main thread from onPostExecute. Account
	            		// creation is moved onto a separate thread, which hands navigation back to
	            		// the main thread.
	            		OttoBusManager.getProgressDialogBus().post( new HideProgressBarEvent() );
	            		// The activity is captured on the main thread because the worker thread
	            		// uses it later. By then the fragment may be detached, and getActivity
	            		// would return null.
	            		final Activity activity = getActivity();
	            		new Thread() {
	            	        @Override
	            	        public void run() {
        	            		// Navigation waits until createAccount has returned on this worker
        	            		// thread.
        	            		AuthUtils.createAccount(activity, true);
        	            		activity.runOnUiThread(new Runnable() {
        	            			@Override
        	            			public void run() {
        	            				((NavigationActivity)activity).startRecentsFragmentThroughReflection();
        	            			}
        	            		});
	            	        }
	            	    }.start();
	            	}
	            });
            }
		});
	}
	
	private void setupSkipButton() {
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
	           
	            // Same sequence as login, but no account is created afterwards.
	            OttoBusManager.getProgressDialogBus().post( new ShowProgressBarEvent(false) );
	            if ( AuthUtils.hasAccount(getActivity()) ) {
        			AuthUtils.removeAccount(getActivity());
	    		}
	            clearCloudData (new ClearDataListener() {
	            	@Override
	            	public void dataCleared() {
        	            // Runs on the main thread from onPostExecute, so it navigates directly
        	            // without another thread.
        	            OttoBusManager.getProgressDialogBus().post( new HideProgressBarEvent() );
        	            ((NavigationActivity)getActivity()).startRecentsFragmentThroughReflection();
	            	}
	            });
            }
		});
	}
	
	/**
	 * Each call starts a new task. doInBackground does the wipe, and onPostExecute calls the
	 * listener on the main thread; with a null listener nothing follows the wipe.
	 */
	private void clearCloudData(final ClearDataListener listener){
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
            protected Void doInBackground(Void... params) {
	            Logger.d("Clearing all tables!");
	            DbHelper.getInstance().clearAllTables();
				// Recent activities are deleted only when an application context exists and a
				// provider client can be obtained for CLEAR_ALL_URI. Without either, that step is
				// skipped rather than failing.
				if(Globals.getApplicationContext()!=null
						&&  Globals.getApplicationContext().getContentResolver() 
						.acquireContentProviderClient(RecentActivitiesContract.RecentActivities.CLEAR_ALL_URI) != null ){
					Globals.getApplicationContext().getContentResolver().delete(RecentActivitiesContract.RecentActivities.CLEAR_ALL_URI, null, null);
		    	}
				// The directory and timestamp caches are cleared after the database, still on the
				// background thread.
				Globals.clearEstablishedDirectories();
				
				LastModifiedTimestampManager.removeAllTimestamps();
	            return null;
            }
			
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if(listener != null){
					listener.dataCleared();
				}
			}
		}.execute();
	}

	@Override
	public boolean onBackPressed() {
		// Sets the show-login preference back to true, reversing the false written by the country
		// screen, then closes the activity.
		ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(
				true);
		this.getActivity().finish();
		return true;
	}
}
