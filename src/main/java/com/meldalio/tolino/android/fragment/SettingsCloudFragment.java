/*
 * A cloud settings screen lists a books entry and an audiobooks entry. Touching an entry
 * highlights its title, subtitle and arrow in the branding color on press. On release the colors
 * are restored and the screen navigates. Books go to SettingsCloudBooksContentHandlingFragment;
 * audiobooks go to an app found by intent action on Tolino, and otherwise to a fragment loaded by
 * class name. The audiobooks entry is hidden when audiobook shopping is not offered for the
 * current brand. Views are looked up in onActivityCreated after inflation; back returns to
 * SettingsFragment and the options menu is cleared.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class SettingsCloudFragment extends Fragment implements BackHandler, Navigable {

    /**
     * Key of the boolean extra, set to true, that tells the audio app it was opened from this
     * screen.
     */
    public static final String SETTINGS_CLOUD_AUDIOBOOKS = "settings_cloud_audiobooks";
    public static final String SETTINGS_CLOUD_MUSIC = "settings_cloud_music";
    private ImageView musicImageView;
    private TelekomTextView musicTitle;
    private TelekomTextView musicSubtitle;
    private ImageView booksImageView;
    private TelekomTextView booksTitle;
    private TelekomTextView booksSubtitle;
    private ImageView audioBooksImageView;
    private TelekomTextView audioBooksTitle;
    private TelekomTextView audioBooksSubtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).closeSlidingMenu();
        initActionbar();
        return inflater.inflate(R.layout.settings_cloud, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Authentication setup runs each time the activity is created, before any entry listener
        // is attached.
        TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();

        // The title, subtitle and image fields are filled before the touch listeners that write to
        // them are set.
        initTitleSubtitleAndImageViews();
        final RelativeLayout books = (RelativeLayout) getView().findViewById(
                R.id.settings_cloud_read);
        final RelativeLayout audioBooks = (RelativeLayout) getView().findViewById(
                R.id.settings_cloud_audio_books);

        // Hide audiobooks entry when audiobook shopping is unavailable for the current brand
        if ((!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
                || (!BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties
                        .getInstance().getConfigUrlShopAudioStartPage()))) {
            // Example: a Tolino build with audiobook shopping disabled hides the entry; a
            // non-Tolino build with a null or empty shop audio start page hides it; a Tolino build
            // with shopping enabled shows it whatever the URL.
            audioBooks.setVisibility(View.GONE);
        }

        books.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only DOWN and UP are consumed. Returning true for DOWN is what lets this view
                // receive the later UP; other actions return false without touching the colors.
                boolean onTouch = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    booksTitle.setTextColor(getResources().getColor(R.color.black));
                    booksSubtitle.setTextColor(getResources().getColor(R.color.black));
                    booksImageView.setImageResource(R.drawable.icon_list_arrow);

                    SettingsCloudBooksContentHandlingFragment secondFragment =
                            new SettingsCloudBooksContentHandlingFragment();
                    // Navigation happens on release, after the highlight has been reset to black.
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                            secondFragment);
                    onTouch = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    booksTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    booksSubtitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    booksImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                    onTouch = true;
                }
                return onTouch;
            }
        });

        audioBooks.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean onTouch = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    audioBooksTitle.setTextColor(getResources().getColor(R.color.black));
                    audioBooksSubtitle.setTextColor(getResources().getColor(R.color.black));
                    audioBooksImageView.setImageResource(R.drawable.icon_list_arrow);

                    // The brand decides whether audiobooks open in a separate app or in a fragment
                    // inside this container.
                    if (BrandHelper.isTolino()) {
                        launchApplication(UIConstants.AUDIO_APPLICATION,
                                SETTINGS_CLOUD_AUDIOBOOKS);
                    } else {
                        launchAudiobooksCloudFromLibrary();
                    }
                    onTouch = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    audioBooksTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    audioBooksSubtitle.setTextColor(getResources().getColor(
                            R.color.UI_branding_color));
                    audioBooksImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                    onTouch = true;
                }
                return onTouch;
            }
        });

    }

    /**
     * The activity is started only when some app resolves the implicit action with the default
     * category. The transition override runs either way.
     */
    private void launchApplication(String appAction, String extra) {
        Intent intent = new Intent(appAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra, true);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
    }

    /**
     * The fragment is created by reflection, so its class is needed only at run time and must have
     * a public no-argument constructor. ClassNotFoundException and IllegalAccessException print a
     * stack trace; any other exception is caught and ignored. In every failing case the current
     * screen stays in place.
     */
    public void launchAudiobooksCloudFromLibrary() {
        try {
            // The audiobook fragment is looked up by class name
            final Class<?> clazz =
                    Class
                            .forName("de.meldalio.tolino.audio.ui.fragment.UpdateAudioboksContentFragment");
            final Fragment musicShelvesOverviewFragment = (Fragment) clazz.newInstance();
            FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                    musicShelvesOverviewFragment, false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Reads getView(), so it must run after onCreateView; the ids belong to the settings_cloud
     * layout.
     */
    private void initTitleSubtitleAndImageViews() {
        booksTitle =
                (TelekomTextView) getView().findViewById(R.id.settings_cloud_read_title);
        booksSubtitle =
                (TelekomTextView) getView().findViewById(R.id.settings_cloud_read_subtitle);
        booksImageView =
                (ImageView) getView().findViewById(R.id.settings_cloud_read_image_view);

        audioBooksTitle =
                (TelekomTextView) getView().findViewById(R.id.settings_cloud_audio_books_title);
        audioBooksSubtitle =
                (TelekomTextView) getView()
                        .findViewById(R.id.settings_cloud_audio_books_subtitle);
        audioBooksImageView =
                (ImageView) getView().findViewById(R.id.settings_cloud_audio_books_image_view);

        musicTitle =
                (TelekomTextView) getView().findViewById(R.id.settings_cloud_listen_title);
        musicSubtitle =
                (TelekomTextView) getView().findViewById(R.id.settings_cloud_listen_subtitle);
        musicImageView =
                (ImageView) getView().findViewById(R.id.settings_cloud_listen_image_view);
    }

    @Override
    public boolean onBackPressed() {
        // Back always leads to SettingsFragment and reports the press as handled.
        FragmentUtils
                .replaceFragment(getFragmentManager(), R.id.container, new SettingsFragment());
        return true;
    }

    @Override
    public void initActionbar() {
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setCustomView(R.layout.actionbar_title);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        final ImageButton menuButton =
                (ImageButton) getActivity().findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        final TelekomTextView title =
                (TelekomTextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.settings_cloud_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus registration lasts only from onResume to onPause.
        OttoBusManager.getBus().register(this);
    }

    @Override
    public void onPause() {
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super leaves this screen with no option items, whatever was added before.
        menu.clear();
    }
}
