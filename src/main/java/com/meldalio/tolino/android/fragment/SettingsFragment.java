/*
 * Shows a settings screen of three touchable rows, each of which opens its own settings sub-screen
 * in the activity's container. onCreateView closes the host's sliding menu and sets up the action
 * bar before inflating the layout. onActivityCreated then caches each row's title, subtitle and
 * arrow views and attaches touch listeners that highlight a row on press and swap in its
 * sub-screen on release. The fragment is on the event bus only between onResume and onPause, and
 * it empties the options menu so no action items show.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.util.FragmentUtils;

public class SettingsFragment extends Fragment implements Navigable {

    /**
     * Each row's title, subtitle and arrow are kept as fields so the touch listeners can recolor
     * them. They stay null until initTitleSubtitleAndImageViews runs in onActivityCreated.
     */
    private TelekomTextView adobeDRMTitle;
    private TelekomTextView adobeDRMSubtitle;
    private ImageView adobeDRMImageView;
    private TelekomTextView telekomCloudTitle;
    private TelekomTextView telekomCloudSubtitle;
    private ImageView telekomCloudImageView;
    private TelekomTextView softwareInfoTitle;
    private TelekomTextView softwareInfoSubtitle;
    private ImageView softwareInfoImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).closeSlidingMenu();
        initActionbar();
        return inflater.inflate(R.layout.settings_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This sets the action bar's own title. The custom title view already got its text in
        // initActionbar.
        getActivity().getActionBar().setTitle(R.string.settings_account_activity_title);

        // This must run before any listener can fire, because all three listeners dereference
        // these fields. getView() is non-null here because onCreateView has returned the inflated
        // layout.
        initTitleSubtitleAndImageViews();

        LinearLayout adobeDRM = (LinearLayout) getView().findViewById(R.id.settings_adobe_drm);
        LinearLayout telekomCloud = (LinearLayout) getView().findViewById(R.id.settings_telekom_cloud);
        telekomCloudTitle = (TelekomTextView) getView().findViewById(R.id.settings_telekom_cloud_title);
        LinearLayout softwareInfo = (LinearLayout) getView().findViewById(R.id.settings_software_info);

        // for select and touch effect
        adobeDRM.setOnTouchListener(new View.OnTouchListener() {
            // ACTION_DOWN paints the row in the branding color with the selected arrow. ACTION_UP
            // navigates and restores black text and the plain arrow. Returning true on DOWN is
            // what makes the view deliver the later UP to this listener. MOVE and CANCEL return
            // false and leave the highlight as it is.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Fragment settingsAdobeFragment = new SettingsAdobeFragment();
                    // This replaces whatever occupies R.id.container with a new sub-screen
                    // instance on every release.
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, settingsAdobeFragment, true);
                    // The colors are reset after navigating so the row does not stay highlighted
                    // when this screen is shown again.
                    adobeDRMTitle.setTextColor(getResources().getColor(R.color.black));
                    adobeDRMSubtitle.setTextColor(getResources().getColor(R.color.black));
                    adobeDRMImageView.setImageResource(R.drawable.icon_list_arrow);
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    adobeDRMTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    adobeDRMSubtitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    adobeDRMImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                    result = true;
                }
                return result;
            }
        });

        telekomCloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SettingsCloudFragment fragment = new SettingsCloudFragment();
                    // Unlike the other two rows, this one calls the replaceFragment overload
                    // without the trailing true argument.
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment);
                    telekomCloudTitle.setTextColor(getResources().getColor(R.color.black));
                    telekomCloudSubtitle.setTextColor(getResources().getColor(R.color.black));
                    telekomCloudImageView.setImageResource(R.drawable.icon_list_arrow);
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    telekomCloudTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    telekomCloudSubtitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    telekomCloudImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                    result = true;
                }
                return result;
            }
        });

        // This row follows the same press-highlight and release-navigate pattern as the other two,
        // using its own views and target fragment.
        softwareInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Fragment aboutTolinoFragment = new SettingsInformationenFragment();
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, aboutTolinoFragment, true);
                    softwareInfoTitle.setTextColor(getResources().getColor(R.color.black));
                    softwareInfoSubtitle.setTextColor(getResources().getColor(R.color.black));
                    softwareInfoImageView.setImageResource(R.drawable.icon_list_arrow);
                    result = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    softwareInfoTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    softwareInfoSubtitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    softwareInfoImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                    result = true;
                }
                return result;
            }
        });
    }

    private void initTitleSubtitleAndImageViews() {
        // The ids are looked up in the fragment's own inflated layout, not the activity's, so
        // these views belong to this screen.
        adobeDRMTitle = (TelekomTextView) getView().findViewById(R.id.settings_adobe_drm_title);
        adobeDRMSubtitle = (TelekomTextView) getView().findViewById(R.id.settings_adobe_drm_subtitle);
        adobeDRMImageView = (ImageView) getView().findViewById(R.id.settings_adobe_drm_image_view);

        telekomCloudTitle = (TelekomTextView) getView().findViewById(R.id.settings_telekom_cloud_title);
        telekomCloudSubtitle = (TelekomTextView) getView().findViewById(R.id.settings_telekom_cloud_subtitle);
        telekomCloudImageView = (ImageView) getView().findViewById(R.id.settings_telekom_cloud_image_view);

        softwareInfoTitle = (TelekomTextView) getView().findViewById(R.id.settings_software_info_title);
        softwareInfoSubtitle = (TelekomTextView) getView().findViewById(R.id.settings_software_info_subtitle);
        softwareInfoImageView = (ImageView) getView().findViewById(R.id.settings_software_info_image_view);
    }

    @Override
    public void initActionbar() {
        final ActionBar actionBar = getActivity().getActionBar();
        // Enabling the options menu is what makes the system call onCreateOptionsMenu, which then
        // clears it.
        setHasOptionsMenu(true);
        /* set custom layout */
        actionBar.setCustomView(R.layout.actionbar_title);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        final TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.menu_settings);

        final ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        menuButton.setBackgroundResource(R.drawable.ab_home_stateful);
        menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
        // The home button toggles the host's sliding menu rather than navigating up.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).slidingMenu.toggle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so the fragment receives bus
        // events only while resumed.
        OttoBusManager.getBus().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering happens before super.onPause(), mirroring the registration that ran after
        // super.onResume().
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared after the superclass call, so items added by the activity or by
        // other fragments are removed and this screen shows no options items.
        menu.clear();
    }

}
