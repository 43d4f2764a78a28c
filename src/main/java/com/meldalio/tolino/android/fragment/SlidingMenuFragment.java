/*
 * Builds and drives a side navigation menu: it inflates a layout, wires each menu row either to
 * replace the fragment in the activity's R.id.container or to start another activity by intent
 * action, and keeps the chosen row drawn with the highlighted background. Per row,
 * BrandHelper.isTolino() decides whether navigation leaves through launchApplication, which also
 * finishes the current activity, or stays in-process with fragments, some of them loaded by class
 * name through reflection. The row fields are filled in onActivityCreated, so
 * resetHighlightedBackground and the start...FromLibrary methods depend on that having run first.
 * When the host is a NavigationActivity, its SlidingMenu open and close callbacks show and hide
 * the first-time-usage popups and clear other transient UI as the menu starts to open.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.MiniPlayerEvent;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.navigation.SlidingMenuNavigationUtil;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.InitUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.SurfingUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

public class SlidingMenuFragment extends Fragment
{

    /**
     * Mutable static, so one value is shared by every instance of this fragment in the process.
     */
    public static boolean closeSideMenu = true;
    /**
     * Tag used in the onOpen listener to look up the top menu fragment in the fragment manager.
     */
    public static final String        TOP_MENU_TAG             = "topMenu";
    /**
     * Row containers are looked up by id in onActivityCreated and stay null when the inflated
     * layout has no view with that id, which is why most uses check for null first.
     */
    private LinearLayout              recentActivity;
    private LinearLayout              myLibraryLayout;
    private LinearLayout              booksLayout;
    private LinearLayout              musicLayout;
    private LinearLayout              shopLayout;
    private LinearLayout              clusteredShopsLayout;
    private LinearLayout              surfingLayout;
    private LinearLayout              videosLayout;
    private LinearLayout              myAccountsLayout;
    private LinearLayout              settingsLayout;
    private LinearLayout              helpLayout;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // A null parent means the root element's layout_ attributes from the XML are not applied
        // when inflating.
        View rootView = inflater.inflate( R.layout.sidemenu, null );

        // Only for the isTolino brand is the side-menu first-time popup anchored to the
        // side_menu_item text view; the SlidingMenu listeners later show and hide it.
        if( BrandHelper.isTolino() )
        {
            TelekomTextView listenTextView = (TelekomTextView) rootView.findViewById( R.id.side_menu_item );
            FirstTimeUsagePopupFactory.initialize( getActivity(), listenTextView, FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
        }

        return rootView;
    }

    /**
     * Opens the recents container fragment in R.id.container under the RECENTS_APPLICATION tag, so
     * it can be found again by that tag. For brands other than isTolino, the configured brand name
     * goes into the fragment arguments under UIConstants.BRAND_NAME.
     */
    public void startRecentsFragmentFromLibrary()
    {
        try
        {
            // Loaded by name so the recents module stays an optional dependency
            @SuppressWarnings( "unchecked" )
            Class<? extends Fragment> recentActivityContainerFragment = (Class<? extends Fragment>) Class
                    .forName( "com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment" );
            // newInstance needs an accessible no-argument constructor; an InstantiationException
            // from it falls into the generic Exception catch below.
            Fragment recentContainer = recentActivityContainerFragment.newInstance();

            if( !BrandHelper.isTolino() )
            {
                Bundle args = new Bundle();
                args.putString( UIConstants.BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName() );
                recentContainer.setArguments( args );
            }

            FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, recentContainer, false, UIConstants.RECENTS_APPLICATION );
        }
        catch( ClassNotFoundException e )
        {
            // On any failure the stack trace is printed and no fragment is replaced, so the
            // container keeps its current content while the row highlight set by the caller
            // remains.
            e.printStackTrace();
        }
        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the account settings fragment by class name. Class lookup comes before the highlight
     * change, so a missing class leaves the backgrounds as the caller set them, while a failing
     * newInstance happens after myAccountsLayout is already highlighted.
     */
    public void startMyAccountFragmentFromLibrary()
    {

        try
        {
            @SuppressWarnings( "unchecked" )
            Class<? extends Fragment> detailAccountSettingsClass = (Class<? extends Fragment>) Class
                    .forName( "de.meldalio.tolino.audio.ui.fragment.DetailAccountSettingsFragment" );
            resetHighlightedBackground();
            myAccountsLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

            // Passes a null tag, unlike the recents fragment, so this fragment cannot be looked up
            // by tag later.
            FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, detailAccountSettingsClass.newInstance(), false, null );
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective pattern as the other library starters, but it passes true instead of false
     * to FragmentUtils.replaceFragment and highlights the clustered shops row.
     */
    public void startClusteredShopsFragmentFromLibrary()
    {
        try
        {
            @SuppressWarnings( "unchecked" )
            Class<? extends Fragment> clusteredShopsClass = (Class<? extends Fragment>) Class
                    .forName( "de.meldalio.tolino.audio.ui.fragment.ClusteredShopsFragment" );
            resetHighlightedBackground();

            clusteredShopsLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
            FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, clusteredShopsClass.newInstance(), true, null );
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {

        }
    }

    /**
     * Opens the music shelves fragment with MediaType.AUDIO under UiUtils.INTENT_EXTRA, using the
     * four-argument replaceFragment overload that takes no tag.
     */
    public void startMusicShelvesOverviewFromLibrary()
    {

        try
        {
            @SuppressWarnings( "unchecked" )
            Class<? extends Fragment> musicShelvesOverviewClass = (Class<? extends Fragment>) Class
                    .forName( "de.meldalio.tolino.audio.ui.fragment.MusicShelvesOverviewFragment" );
            // This second reset after the click listener's own reset is what leaves musicLayout as
            // the only highlighted row.
            resetHighlightedBackground();
            musicLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

            Bundle args = new Bundle();
            args.putSerializable( UiUtils.INTENT_EXTRA, MediaType.AUDIO );

            Fragment musicShelvesOverviewFragment = musicShelvesOverviewClass.newInstance();
            musicShelvesOverviewFragment.setArguments( args );

            FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, musicShelvesOverviewFragment, false );
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the fragment's view exists, so getView() can be used here to find every row and
     * attach its click listener.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // One Bundle instance is captured by both the my-library and books listeners; each click
        // writes MediaType.BOOKS under UiUtils.INTENT_EXTRA into it before handing it to a new
        // BookShelvesOverviewFragment.
        final Bundle args = new Bundle();

        // For brands other than isTolino the my_content_text_view label becomes the configured
        // brand name in upper case; for isBoekhandel the app_name string is used as the name
        // instead.
        if( !BrandHelper.isTolino() )
        {
            TelekomTextView myContentText = (TelekomTextView) getView().findViewById( R.id.my_content_text_view );
            String brandName = ApplicationProperties.getInstance().getConfigBrandName();

            if( BrandHelper.isBoekhandel() )
            {
                brandName = getString( R.string.app_name );
                myContentText.setText( brandName );
            }

            if( myContentText != null && brandName != null )
            {
                myContentText.setText( brandName.toUpperCase() );
            }
        }

        // Recents row: the isTolino brand leaves for the recents app by intent action and finishes
        // this activity; other brands highlight the row, open the recents fragment in place and
        // destroy the side-menu popup for good.
        recentActivity = (LinearLayout) getView().findViewById( R.id.menu_last_activities_layout );
        if( recentActivity != null )
        {
            recentActivity.setOnClickListener( new View.OnClickListener()
            {

                @Override
                public void onClick( View view )
                {
                    if( BrandHelper.isTolino() )
                    {
                        launchApplication( UIConstants.RECENTS_APPLICATION );
                    }
                    else
                    {

                        // Clearing every row before highlighting one keeps a single row drawn as
                        // selected.
                        resetHighlightedBackground();

                        recentActivity.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
                        startRecentsFragmentFromLibrary();

                        FirstTimeUsagePopupFactory.destroy( TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
                    }
                }

            } );
        }

        // Opens the same book shelves fragment as the books row, but does not destroy the
        // side-menu popup.
        myLibraryLayout = (LinearLayout) getView().findViewById( R.id.menu_my_library_layout );
        if( myLibraryLayout != null )
            myLibraryLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    myLibraryLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    args.putSerializable( UiUtils.INTENT_EXTRA, MediaType.BOOKS );
                    Fragment booksFragment = new BookShelvesOverviewFragment();
                    booksFragment.setArguments( args );

                    FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, booksFragment, false );
                }
            } );

        // Books row: highlights itself, shows book shelves, then destroys the side-menu first-time
        // popup, since the user has now used the menu.
        booksLayout = (LinearLayout) getView().findViewById( R.id.menu_read_layout );
        if( booksLayout != null )
        {
            booksLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    booksLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    args.putSerializable( UiUtils.INTENT_EXTRA, MediaType.BOOKS );
                    Fragment booksFragment = new BookShelvesOverviewFragment();
                    booksFragment.setArguments( args );

                    FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, booksFragment, false );

                    FirstTimeUsagePopupFactory.destroy( TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
                }
            } );
        }

        // The reset happens before the brand branch. On the isTolino path no row is highlighted
        // here, and if launchApplication finds no matching activity it returns early, leaving the
        // menu with no highlighted row.
        musicLayout = (LinearLayout) getView().findViewById( R.id.menu_listen_layout );
        if( musicLayout != null )
        {
            musicLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();

                    if( BrandHelper.isTolino() )
                    {
                        launchApplication( UIConstants.AUDIO_APPLICATION );
                    }
                    else
                    {
                        startMusicShelvesOverviewFromLibrary();

                        FirstTimeUsagePopupFactory.destroy( TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
                    }
                }
            } );
        }

        // Video always leaves through launchApplication whatever the brand, and this row never
        // sets its own highlight.
        videosLayout = (LinearLayout) getView().findViewById( R.id.menu_watch_layout );
        if( videosLayout != null )
        {
            videosLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();

                    launchApplication( UIConstants.VIDEO_APPLICATION );
                }
            } );
        }

        // Clustered shops: the isTolino brand navigates through SlidingMenuNavigationUtil with
        // slide-in-from-right and slide-out-left animations; other brands load the fragment
        // reflectively.
        clusteredShopsLayout = (LinearLayout) getView().findViewById( R.id.menu_clustered_shops_layout );
        if( clusteredShopsLayout != null )
            clusteredShopsLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    clusteredShopsLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    if( BrandHelper.isTolino() )
                    {
                        SlidingMenuNavigationUtil.launchShopsFragmentFromAudio( getActivity(), R.anim.slide_in_from_right, R.anim.slide_out_left );
                    }
                    else
                    {
                        startClusteredShopsFragmentFromLibrary();
                    }
                }
            } );

        // getActivity() returns null once the fragment is detached, so in that state the browser
        // launch is skipped while the row still shows as highlighted.
        surfingLayout = (LinearLayout) getView().findViewById( R.id.menu_surfing_layout );
        if( surfingLayout != null )
            surfingLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    surfingLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    if( getActivity() != null )
                    {
                        SurfingUtils.launchBrowser( getActivity() );
                    }
                }
            } );

        // For the isTolino brand the two-argument launchApplication sends the audio app action
        // with EXTRA_MY_ACCOUNT_FRAGMENT set to true and no brand extra. Other brands open the
        // account fragment in place.
        myAccountsLayout = (LinearLayout) getView().findViewById( R.id.menu_my_accounts_layout );
        if( myAccountsLayout != null )
            myAccountsLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();

                    if( BrandHelper.isTolino() )
                    {
                        launchApplication( UIConstants.AUDIO_APPLICATION, true );
                    }
                    else
                    {
                        startMyAccountFragmentFromLibrary();
                    }
                }
            } );

        // Settings and help rows always stay in-process, replacing the container content without a
        // tag.
        settingsLayout = (LinearLayout) getView().findViewById( R.id.menu_settings_layout );
        if( settingsLayout != null )
            settingsLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    settingsLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, new SettingsFragment(), false );
                }
            } );

        helpLayout = (LinearLayout) getView().findViewById( R.id.menu_help_layout );
        if( helpLayout != null )
        {
            TelekomTextView helpText = (TelekomTextView) getView().findViewById( R.id.menu_help_text );

            // TextUtils.isEmpty is true for both null and "", so a missing contact email counts
            // the same as an empty one and switches the label to the menu_help string.
            boolean isKno = TextUtils.isEmpty( ApplicationProperties.getInstance().getConfigContactEmail() );

            if( isKno )
            {
                helpText.setText( getString( R.string.menu_help ) );
            }

            helpLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    resetHighlightedBackground();
                    helpLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );

                    Fragment newFragment = new HelpFragment();

                    FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, newFragment, false );
                }
            } );
        }

        // Chooses the initial highlight from the launching intent's extras. An extra counts only
        // when its value equals its own key constant, e.g. EXTRA_HELP_FRAGMENT set to the string
        // EXTRA_HELP_FRAGMENT. Help is checked before settings, so help wins if both are present.
        // With neither, the default is books for the isTolino brand and recents otherwise.
        Bundle extrasBundle = getActivity().getIntent().getExtras();
        if( extrasBundle != null && extrasBundle.getString( UIConstants.EXTRA_HELP_FRAGMENT ) != null
                && extrasBundle.getString( UIConstants.EXTRA_HELP_FRAGMENT ).equals( UIConstants.EXTRA_HELP_FRAGMENT ) )
        {
            helpLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
        }
        else if( extrasBundle != null && extrasBundle.getString( UIConstants.EXTRA_SETTINGS_FRAGMENT ) != null
                && extrasBundle.getString( UIConstants.EXTRA_SETTINGS_FRAGMENT ).equals( UIConstants.EXTRA_SETTINGS_FRAGMENT ) )
        {
            settingsLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
        }
        else
        {
            if( BrandHelper.isTolino() )
            {

                if( booksLayout != null )
                {
                    booksLayout.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
                }
            }
            else
            {
                if( recentActivity != null )
                {
                    recentActivity.setBackgroundResource( R.drawable.sidemenu_highlighted_menu );
                }
            }
        }

        // Search row starts GlobalSearchActivity, adding the brand name for brands other than
        // isTolino; overridePendingTransition(0, 0) turns off the transition animation.
        LinearLayout searchLayout = (LinearLayout) getView().findViewById( R.id.input_search_layout );
        if( searchLayout != null )
            searchLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    Intent searchActivityIntent = new Intent( getActivity(), GlobalSearchActivity.class );

                    if( !BrandHelper.isTolino() )
                    {
                        searchActivityIntent.putExtra( UIConstants.INTENT_BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName() );
                    }

                    startActivity( searchActivityIntent );
                    getActivity().overridePendingTransition( 0, 0 );
                }
            } );

        // The popup and cleanup listeners are attached only when the host activity is a
        // NavigationActivity; with any other host, opening the menu triggers none of them.
        if( getActivity() instanceof NavigationActivity )
        {
            ( (NavigationActivity) getActivity() ).getSlidingMenu().setOnOpenedListener( new SlidingMenu.OnOpenedListener()
            {
                @Override
                public void onOpened()
                {
                    // Shown only once the menu is fully open, and hidden again in onClosed, so the
                    // side-menu popup is visible only while the menu is open.
                    FirstTimeUsagePopupFactory.show( getActivity(), FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
                }
            } );

            ( (NavigationActivity) getActivity() ).getSlidingMenu().setOnClosedListener( new SlidingMenu.OnClosedListener()
            {
                @Override
                public void onClosed()
                {
                    FirstTimeUsagePopupFactory.hide( FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
                }
            } );

            ( (NavigationActivity) getActivity() ).getSlidingMenu().setOnOpenListener( new SlidingMenu.OnOpenListener()
            {
                @Override
                public void onOpen()
                {
                    // onOpen fires as opening begins, before onOpened, so the clean-up here runs
                    // before the side-menu popup is shown.
                    Fragment topMenuFragment = getFragmentManager().findFragmentByTag( TOP_MENU_TAG );

                    if( topMenuFragment != null && topMenuFragment.isVisible() )
                    {
                        topMenuFragment.onDetach();
                    }

                    // Every popup is hidden first; while the first-time-usage preference is still
                    // set, the LOS_GEHT_S popup is also destroyed.
                    FirstTimeUsagePopupFactory.hideAll();

                    if( SharedPrefsHelper.isFirstTimeUsage( TolinoApplication.getInstance() ) )
                    {
                        removeFirstTimeUsage();
                    }

                    KeyboardUtils.hideSoftKeyboard( getActivity() );

                    // A local broadcast reaches only receivers registered with
                    // LocalBroadcastManager in this process, telling them to drop their own
                    // first-time-usage UI.
                    Intent intent = new Intent( UIConstants.BROADCAST_REMOVE_FIRST_TIME_USAGES );
                    LocalBroadcastManager.getInstance( getActivity() ).sendBroadcast( intent );
                }
            } );
        }
    }

    /**
     * Sets every row back to a transparent background. recentActivity, myAccountsLayout,
     * settingsLayout and helpLayout are used without null checks, so callers need
     * onActivityCreated to have run on a layout that contains those four rows.
     */
    public void resetHighlightedBackground()
    {
        recentActivity.setBackgroundResource( R.color.transparent );
        if( myLibraryLayout != null )
            myLibraryLayout.setBackgroundResource( R.color.transparent );
        if( booksLayout != null )
            booksLayout.setBackgroundResource( R.color.transparent );
        if( musicLayout != null )
            musicLayout.setBackgroundResource( R.color.transparent );
        if( videosLayout != null )
            videosLayout.setBackgroundResource( R.color.transparent );
        if( clusteredShopsLayout != null )
            clusteredShopsLayout.setBackgroundResource( R.color.transparent );
        if( shopLayout != null )
            shopLayout.setBackgroundResource( R.color.transparent );
        if( surfingLayout != null )
            surfingLayout.setBackgroundResource( R.color.transparent );
        myAccountsLayout.setBackgroundResource( R.color.transparent );
        settingsLayout.setBackgroundResource( R.color.transparent );
        helpLayout.setBackgroundResource( R.color.transparent );
    }

    /**
     * Posts a MiniPlayerEvent asking for the mini player to be shown when the sliding menu closes,
     * on the music Otto event bus.
     */
    private void showShelfMiniPlayer()
    {
        MiniPlayerEvent event = new MiniPlayerEvent( MiniPlayerEvent.Action.SHOW_MINI_PLAYER_ON_SLIDING_MENU_CLOSED );
        OttoBusManager.getMusicEventBus().post( event );
    }

    /**
     * Returns null until onActivityCreated has looked the row up.
     */
    public LinearLayout getRecentActivity()
    {
        return recentActivity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void showRecentActivityFragment()
    {
        // Builds the launch intent for InitUtils.RECENTS_PACKAGE, starts it with a slide-from-left
        // transition, then finishes the current activity.
        Intent recentActivitiesIntent = getActivity().getPackageManager().getLaunchIntentForPackage( InitUtils.RECENTS_PACKAGE );
        startActivity( recentActivitiesIntent );

        getActivity().overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_right );

        getActivity().finish();
    }

    /**
     * Toggles the host's sliding menu and then shows book shelves with a fresh Bundle, so the
     * arguments are not the Bundle shared by the row listeners. The cast assumes the host is a
     * NavigationActivity.
     */
    private void showBooksOverviewFragment()
    {
        ( (NavigationActivity) getActivity() ).getSlidingMenu().toggle();

        Fragment booksFragment = new BookShelvesOverviewFragment();

        Bundle args = new Bundle();
        args.putSerializable( UiUtils.INTENT_EXTRA, MediaType.BOOKS );

        booksFragment.setArguments( args );

        FragmentUtils.replaceFragment( getFragmentManager(), R.id.container, booksFragment, false );
    }

    /**
     * Destroys the LOS_GEHT_S first-time popup in the application context rather than the
     * activity's.
     */
    private void removeFirstTimeUsage()
    {
        FirstTimeUsagePopupFactory.destroy( TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.LOS_GEHT_S );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops the factory's held reference to the SIDE_MENU popup when this fragment is
        // destroyed.
        FirstTimeUsagePopupFactory.removePopupReference( FirstTimeUsagePopupFactory.PopupType.SIDE_MENU );
    }

    /**
     * Starts an activity by implicit action with CATEGORY_DEFAULT. The brand extra comes from
     * ApplicationProperties when it is loaded, otherwise from the stored brand preference, and is
     * omitted if both are absent. resolveActivity is checked first, so an action with no handler
     * returns quietly and the current screen stays. On success the slide animation is applied,
     * highlights are cleared and the current activity is finished, so it is not left behind the
     * launched one.
     */
    private void launchApplication( final String APP_ACTION )
    {
        Intent activityIntent = new Intent( APP_ACTION );
        activityIntent.addCategory( Intent.CATEGORY_DEFAULT );

        if( ApplicationProperties.getInstance().isLoaded() )
        {
            activityIntent.putExtra( UIConstants.INTENT_BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName() );
        }
        else if( ApplicationPreferencesManager.getInstance().getBrandValue() != null )
        {
            activityIntent.putExtra( UIConstants.INTENT_BRAND_NAME, ApplicationPreferencesManager.getInstance().getBrandValue() );
        }

        if( activityIntent.resolveActivity( getActivity().getPackageManager() ) != null )
        {
            startActivity( activityIntent );
        }
        else
        {
            return;
        }

        getActivity().overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_left );

        resetHighlightedBackground();

        getActivity().finish();
    }

    private void launchApplication( final String APP_ACTION, boolean isMyAccount )
    {
        Intent activityIntent = new Intent( APP_ACTION );
        activityIntent.addCategory( Intent.CATEGORY_DEFAULT );

        // This overload passes the boolean flag under EXTRA_MY_ACCOUNT_FRAGMENT and adds no brand
        // extra.
        activityIntent.putExtra( UIConstants.EXTRA_MY_ACCOUNT_FRAGMENT, isMyAccount );

        // Same resolve, start, animate, reset and finish sequence as the single-argument overload.
        if( activityIntent.resolveActivity( getActivity().getPackageManager() ) != null )
        {
            startActivity( activityIntent );
        }
        else
        {
            return;
        }

        getActivity().overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_left );

        resetHighlightedBackground();

        getActivity().finish();
    }

}
