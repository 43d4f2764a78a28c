/*
 * Shows the audiobook account settings as a single-page view flow whose page is run by
 * SettingsAudiobookAccountController. When the activity is created, the page is built at once if
 * application properties are already loaded. Otherwise, for the Tolino brand, the properties are
 * fetched from mesh behind a progress bar, and InitApplicationListener builds the page on success
 * or shows an exception dialog on failure. Without a network connection, a dialog is shown instead
 * whose button leaves the screen. onResume and onPause swap the window's soft input mode and
 * restore it, and onPause also hides any progress bar still shown.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.OpenSlidingMenuEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.MeshApplication;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.adapter.ViewFlowAdapter;
import de.meldalio.tolino.audio.ui.controller.SettingsAudiobookAccountController;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.view.TitleFlowIndicator;
import de.meldalio.tolino.audio.ui.view.ViewFlow;
import de.meldalio.tolino.audio.util.AudioProgressDialogManager;

import java.util.ArrayList;
import java.util.List;

public class DetailAccountSettingsFragment extends Fragment implements Navigable {

  /**
   * Stays null until initViewFlow runs, which may be later than onResume when properties come from
   * mesh, so onResume checks it before forwarding.
   */
  private SettingsAudiobookAccountController bookAccountController;

  /**
   * Holds the mode found in onResume, so onPause can put it back and adjust-resize applies only
   * while this screen is resumed.
   */
  private int previousSoftInputMethod;

  /**
   * Hides a progress bar posted for a pending mesh load, so leaving the screen mid-load does not
   * leave the bar showing.
   */
  public void cleanUp() {
    OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
  }

  @Override
  public void onPause() {
    this.getActivity().getWindow().setSoftInputMode(previousSoftInputMethod);
    cleanUp();
    super.onPause();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs on every activity creation, before the properties check and any mesh call.
    MeshApplication.initEnvironment(new ConnectionInformationProvider());

    // Loaded properties let the page be built now; otherwise they must be fetched first or the
    // page is never built.
    if (ApplicationProperties.getInstance().isLoaded()) {
      startAccountScreen();
    } else {
      if (BrandHelper.isTolino()) {
        // get app properties from mesh
        if (NetworkUtils.hasNetworkConnection(this.getActivity(), false)) {
          // This bar is hidden by either listener callback, or by cleanUp if the screen pauses
          // first.
          OttoBusManager.getProgressDialogBus().post(new ShowProgressBarEvent(false));
          CommandFacade.initializeApplicationWithMesh(new InitApplicationListener(), false);
        } else {
          SharedPrefsHelper.setNoInternetDialogIsShownPreference(this.getActivity(), false);
          // The dialog's button removes this fragment. Only if some activity resolves the recents
          // action does it start that activity, with the brand extra when one is set, and finish
          // the current one. If nothing resolves, the fragment is gone but the activity stays.
          DialogFragment dialog = AudioDialogFactory.createExceptionDialog(new BackendNoNetworkException(""),
              this.getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  FragmentUtils.removeFragment(getFragmentManager(), DetailAccountSettingsFragment.this);
                  Intent activityIntent = new Intent(UIConstants.RECENTS_APPLICATION);
                  if (activityIntent != null
                      && activityIntent.resolveActivity(DetailAccountSettingsFragment.this.getActivity().getPackageManager()) != null) {
                    if (ApplicationPreferencesManager.getInstance().getBrandValue() != null) {
                      activityIntent.putExtra("brand_name", ApplicationPreferencesManager.getInstance().getBrandValue());
                    }
                    startActivity(activityIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    getActivity().finish();
                  }
                }
              });
          // Checks for an existing dialog with the same tag, so re-creating the activity does not
          // stack a second exception dialog.
          DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
          if (exceptionDialog == null) {
            dialog.show(this.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
          }
        }
      } else {
        // For other brands without loaded properties the page is never built and the controller
        // stays null.
        Logger.d("missing app properties");
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reads the current mode before overwriting it; swapping these two steps would save
    // adjust-resize itself and onPause would restore nothing.
    previousSoftInputMethod = this.getActivity().getWindow().getAttributes().softInputMode;
    this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    if (bookAccountController != null) {
      bookAccountController.onResume();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    initActionbar();
    Intent intent = new Intent(UIConstants.CLOSE_SLIDING_MENU_EVENT);
    LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
    // Inflated with a null parent, so the container is not used for the root's layout parameters
    // and the view is not attached here.
    return inflater.inflate(R.layout.activity_account_settings_audio_lib, null);
  }

  private void startAccountScreen() {
    initViewFlow();

  }

  /**
   * Builds a one-item list whose title names audiobooks when they are offered. For Tolino that
   * means audiobook shopping is enabled; for other brands it means an audio shop start page URL is
   * configured. For example, a non-Tolino brand with an empty URL gets the plain books title.
   * getView() must be non-null, so this runs only after onCreateView. The controller is given the
   * view of page 0, the only page, taken from the adapter after setAdapter.
   */
  private void initViewFlow() {

    List<ViewFlowItem> viewFlowItems = new ArrayList<ViewFlowItem>();
    String titleString;
    if (((BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino()) || (!TextUtils
        .isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage()) && !BrandHelper.isTolino()))) {
      titleString = getActivity().getString(R.string.account_settings_books_audio);
    } else {
      titleString = getActivity().getString(R.string.account_settings_books);
    }
    viewFlowItems.add(new ViewFlowItem(titleString, R.layout.settings_account_fragment_books_audio_lib));

    // hide title indicator
    getView().findViewById(R.id.viewflowindic).setVisibility(View.GONE);

    // The indicator was hidden above but is still attached to the flow and given the adapter as
    // its title provider.
    ViewFlow viewFlow = (ViewFlow) getView().findViewById(R.id.viewflow);
    ViewFlowAdapter adapter = new ViewFlowAdapter(getActivity().getApplicationContext(), viewFlowItems);

    TitleFlowIndicator indicator = (TitleFlowIndicator) getView().findViewById(R.id.viewflowindic);
    indicator.setTitleProvider(adapter);
    viewFlow.setFlowIndicator(indicator);
    // start on the first page
    viewFlow.setAdapter(adapter, 0);

    // init ui components controller
    bookAccountController = new SettingsAudiobookAccountController(this.getActivity(),
        (View) ((ViewFlowAdapter) viewFlow.getAdapter()).getViewItem(0));
  }

  /**
   * Replaces the action bar content with a custom title view whose text depends on the brand.
   * setHasOptionsMenu(true) makes onCreateOptionsMenu run for this fragment.
   */
  @Override
  public void initActionbar() {
    ActionBar actionBar = getActivity().getActionBar();
    actionBar.show();
    setHasOptionsMenu(true);

    // set the custom view
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View actionBarCustomView = inflater.inflate(R.layout.actionbar_title, null);
    actionBar.setCustomView(actionBarCustomView);

    TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
    if (BrandHelper.isTolino()) {
      title.setText(R.string.menu_tolino_my_account);
    } else {
      title.setText(R.string.menu_partners_my_account);
    }
    ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
    menuButton.setBackgroundResource(R.drawable.ab_home_stateful);
    menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
    // The home button does not touch the sliding menu directly; it sends a local broadcast that
    // the menu's receiver handles.
    menuButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // send local broadcast to slidingmenu
        Intent intent = new Intent(UIConstants.TOGGLE_SLIDING_MENU_EVENT);
        LocalBroadcastManager.getInstance(DetailAccountSettingsFragment.this.getActivity()).sendBroadcast(intent);
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing removes items added by the activity or other fragments, so this screen shows no
    // options menu entries.
    menu.clear();
  }

  /**
   * Results may arrive off the UI thread; both paths switch to it before touching views or
   * dialogs, and touch neither once the screen is left.
   */
  private class InitApplicationListener implements BusinessServiceListener {

    /**
     * Logs before the activity check, so failures are recorded even when nothing can be shown.
     */
    @Override
    public void onCallFailed(final Throwable fail) {
      Logger.e(fail);
      final Activity activity = getActivity();
      // Once the screen is left the fragment has no activity, and nothing is shown.
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The bar is hidden even when the fragment is no longer added, since the bus is shared
          // with the rest of the app.
          OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
          // Rechecked inside the runnable because the fragment can be detached between posting and
          // running.
          if (isAdded()) {
            AudioProgressDialogManager.showExceptionDialog(getActivity(), fail, cancelListener);
          }
        }
      });
    }

    @Override
    public void onCallFinished() {
      final Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
          // Same recheck as the failure path; building the page needs an attached fragment with a
          // view.
          if (isAdded()) {
            startAccountScreen();
          }
        }
      });
    }
  }

  /**
   * Given to the failure dialog: closes this screen and posts an event that opens the sliding
   * menu.
   */
  DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      FragmentUtils.removeFragment(getFragmentManager(), DetailAccountSettingsFragment.this);
      OttoBusManager.getOpenSlidingMenuBus().post(new OpenSlidingMenuEvent());
    }
  };

}
