/*
 * Runs an EPUB3 reading screen. On creation it builds tap and pinch detectors that report to an
 * inner listener, attaches a ReaderFragment found or added under its class-name tag, and wires an
 * interactive-mode button. Page turns, seekbar jumps, bookmarks, font changes and spread changes
 * are passed to that fragment, which is looked up by tag each time rather than kept in a field.
 * The isInteractive flag is shared by the button click and the menu listener. While it is set the
 * fragment has no gesture detector, and showing the menu gives the detector back. Font events from
 * the Otto bus update currentFontSettings, post a settings event again, and ask the top menu for a
 * screenshot 250 ms later.
 */
package com.meldalio.tolino.reader.activities;

import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.common.otto.SyntheticSpreadEvent;
import com.meldalio.tolino.android.common.otto.fonts.DocumentFontSettingsChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontFaceChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontSizeCategoryChangedEvent;
import com.meldalio.tolino.android.fragment.TopMenuFragment;
import com.meldalio.tolino.android.ui.listener.ViewerGestureListener;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.fragments.ReaderFragment;
import com.meldalio.tolino.reader.listeners.PageSliderChangeListener;
import com.meldalio.tolino.reader.menu.MenuAnimationController;
import com.meldalio.tolino.reader.menu.handlers.MenuAnimationListener;
import com.meldalio.tolino.reader.menu.controllers.MenuContextMenuControllerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerFont;
import com.meldalio.tolino.reader.model.ViewerSettings;
import com.meldalio.tolino.reader.views.EpubReaderPageSliderInfoBubble;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.mesh.beans.BeanDogear;

public class EPUB3ViewerActivity extends BasicViewerActivity {

    /**
     * BOOK_NAME is read as the intent extra for the window title, and BUNDLE_DELIVERABLE is the
     * argument key under which the deliverable is handed to the ReaderFragment.
     */
    public static final String           BOOK_NAME                  = "bookname";
    public static final String           CONTAINER_ID               = "container_id";
    public static final String           BUNDLE_DELIVERABLE         = "deliverable";
    public static final String           TAG                        = EPUB3ViewerActivity.class.getName();

    private static final String          BUNDLE_OPEN_PAGE_REQUEST   = "bundle_open_page_request";
    public static final String           OPEN_PAGE_REQUEST_DATA     = "openPageRequestData";
    private EpubReaderPageSliderInfoBubble changePageInfoBubble;
    private Epub3ReaderListener          epub3ReaderListener;
    private ViewerGestureListener        gestureListener;
    private GestureDetector              gestureDetector;
    private ScaleGestureDetector         scaleGestureDetector;

    /**
     * True while the fragment runs with no gesture detector of ours. It starts false, which
     * matches the button being unselected in interactiveModeButtonListener.
     */
    private boolean								isInteractive = false; 
    // --- activity lifecycle ----------------------------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass creation step runs. If that step leaves the
        // activity finishing, nothing below runs and every field here stays null.
        setContentView(R.layout.epub3_viewer_activity);
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // Initialize viewer listener that is used to register multiple gesture listener.
        epub3ReaderListener = new Epub3ReaderListener();
        // The same inner listener gets tap and swipe actions through this object and pinch
        // callbacks through the scale detector. The bottom touch lock starts on, is cleared by
        // onSearchCanceled and is set again by onSearchStart.
        gestureListener = new ViewerGestureListener(getApplicationContext(), epub3ReaderListener);
        gestureListener.setBottomTouchLock( true );

        gestureDetector  = new GestureDetector(getApplicationContext(), gestureListener);
        // Double taps reach the same listener as single gestures.
        gestureDetector.setOnDoubleTapListener(gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(this, epub3ReaderListener);
        
        // After the activity is recreated, FragmentManager has already restored the fragment under
        // this tag, so a second one is not added. Such a restored fragment gets its detector in
        // onResume instead.
        ReaderFragment readerFragment = (ReaderFragment)getFragmentManager().findFragmentByTag(ReaderFragment.class.getName());

        if (readerFragment == null) {
            readerFragment = new ReaderFragment();
            Bundle args = new Bundle();
            // Without a deliverable the fragment is given no arguments at all.
            if (deliverable != null) {
                args.putSerializable(BUNDLE_DELIVERABLE, deliverable);
                readerFragment.setArguments(args);
            }

            readerFragment.setGestureDetector(gestureDetector);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Every later lookup depends on the class-name tag used here.
            fragmentTransaction.replace(R.id.container, readerFragment, ReaderFragment.class.getName());
            fragmentTransaction.commit();
        }

        findViewById( R.id.viewer_change_page_info_bubble ).setVisibility( View.GONE );

        handleIntent();

        // The bubble ends up INVISIBLE rather than GONE, so it keeps its space in the layout. It
        // is also handed to the page slider listener in initPageSlider.
        changePageInfoBubble = (EpubReaderPageSliderInfoBubble) findViewById(R.id.viewer_change_page_info_bubble);
        changePageInfoBubble.setVisibility(View.INVISIBLE);
        findViewById( R.id.application_viewer_search ).setVisibility( View.GONE );

        interactiveModeButtonListener();
        // onResume registers a fresh listener of the same kind again.
        getMenuAnimationController().setMenuAnimationListener(new menueAnListener());
    }


	
    /**
     * Each click flips interactive mode, but only when both the menu controller and the reader
     * fragment exist. For example, the first click sets isInteractive to true, removes the
     * fragment's detector and shows the enabled icon. A second click restores the detector and the
     * disabled icon.
     */
    private void interactiveModeButtonListener() {
        final ImageView interactiveModeButton = (ImageView) findViewById(R.id.viewer_interactive_mode_icon);
        interactiveModeButton.setSelected(false);
        interactiveModeButton.setOnClickListener( new View.OnClickListener() {

             @Override
             public void onClick(View v) {

                MenuAnimationController menuAnimationController = getMenuAnimationController();
                if (menuAnimationController != null) {
                    ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );

                    if (readerFragment != null) {
						isInteractive = !isInteractive;
                        if (isInteractive) {
                        
                        	Log.d(TAG, "WEBVIEW DEFAULT GESTURE DETECTOR ___ ON");
                            readerFragment.setGestureDetector(null);
                            interactiveModeButton.setImageResource(R.drawable.interactive_mode_icon_enabled_selector);
                        } else {
                            Log.d(TAG, "WEBVIEW DEFAULT GESTURE DETECTOR ___ OFF");
                            readerFragment.setGestureDetector(gestureDetector);
                            interactiveModeButton.setImageResource(R.drawable.interactive_mode_icon_disabled_selector);
                        }
                        // The menu is hidden after every toggle, in either direction.
                        menuAnimationController.hide();                         
                    }
                }
            }
        });        
    }

	
    
    
    /**
     * The detector is attached again on every resume, which covers a fragment restored by the
     * system that skipped the creation branch.
     */
    protected void onResume() {
    	ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );
        
        readerFragment.setGestureDetector(gestureDetector);
        getMenuAnimationController().setMenuAnimationListener(new menueAnListener());

        super.onResume();
    }


   

    protected void onPause() {
        super.onPause();
        // Recents are updated with the current deliverable after the superclass has paused.
        updateRecents(deliverable);
    }



    @Override
    protected void onDocumentLoadingComplete() {
        // The menu is hidden as soon as the document has finished loading.
        if (this.menuAnimationController != null) {
            this.menuAnimationController.hide();
        }
    }


    @Override
    protected void onSearchCanceled(boolean isNavigationRequested) {
        gestureListener.setBottomTouchLock(false);
    }

    /**
     * Selections, highlights, closing and dogears are not handled by this reader. These hooks
     * return 0 or do nothing.
     */
    @Override
    protected int addSelection(Pair<Location, Location> location) {        
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void removeHightlight(int highlightIndex, boolean redrawTiles) {
    }

    @Override
    protected void closeDocument() {
    }

    @Override
    protected void onSearchStart() {
        gestureListener.setBottomTouchLock(true);
    }

    @Override
    protected void updateDogearVisibility(BeanDogear dogear, boolean animated) {
    }

    @Override
    protected void setBookmarkForDeliverable() {
        // The bookmark is only set when the reader fragment exists.
        ReaderFragment readerFragment = (ReaderFragment) EPUB3ViewerActivity.this.getFragmentManager().findFragmentByTag(
                ReaderFragment.class.getName());
        if (readerFragment != null) {
            readerFragment.setBookmarkForDeliverable(deliverable);
        }
    }

    // --- handlers --------------------------------------------------------------------------------

    private void handleIntent() {
        // The title comes from the BOOK_NAME extra and is null when the intent lacks it.
        String docName = getIntent().getStringExtra(BOOK_NAME);
        setTitle(docName);
    }

    /**
     * Taps and swipes are turned into page turns and menu toggles. Pinches only log their scale
     * factor.
     */
    private class Epub3ReaderListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ViewerGestureListener.ViewerGestureAction {
        @Override
        public void previousPage(boolean fromTap) {
            Logger.d("previousPage(fromTab: " + fromTap + ")");
            // A previous-page gesture opens the left page and a next-page gesture opens the right
            // page, whether or not the gesture came from a tap.
            openPageLeft(); 
        }

        @Override
        public void nextPage(boolean fromTap) {
            Logger.d("nextPage(fromTab: " + fromTap + ")");
            openPageRight();       
        }

        @Override
        public void setPageAlignment(int pageAlignment, MotionEvent e) {
        }

        /**
         * Page alignment is fixed at 0, and setPageAlignment ignores its input.
         */
        @Override
        public int getPageAlignment() {
            return 0;
        }

        @Override
        public void invalidate() {
            
        }

        @Override
        public void toggleMenusVisibility() {
            // In search mode the menu-toggle gesture cancels the search instead, passing false.
            // The first-time hide-menu popup is dismissed in both cases.
            if (isInSearchMode) {
                cancelSearch(false);
            } else {
                EPUB3ViewerActivity.this.toggleMenusVisibility();
            }
            // notify the hide menu handler
            FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(),
                    FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
        }

        @Override
        public void onPageChanged() {
            // Turning a page hides the menu if there is a menu controller.
            if (menuAnimationController != null) {
                menuAnimationController.hide();
            }
        }

        @Override
        public float getWidth() {
            // The width is 0 when the container view is missing or has not been laid out yet.
            // getHeight follows the same rule.
            float width=0;
            View container = findViewById(R.id.container);
            if (container != null) {
                Logger.d("Width: "+container.getWidth());
                width = container.getWidth();
            }
            return width;
        }

        @Override
        public float getHeight() {
            View container = findViewById(R.id.container);
            float height = 0;
            if( container != null ) {
                Logger.d( "Height: " + container.getHeight() );
                height = container.getHeight();
            }
            return height;
        }

        @Override
        public boolean handleClick(PointF ignored) {
            // Returning false means no tap is handled as a click, and -1 from touchDogear means no
            // dogear was hit.
            return false;
        }

        @Override
        public double touchDogear(PointF ignored) {
            return -1;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            Log.d(TAG, "ZOOMFACTOR: "+scaleFactor);
            // Returning true tells the scale detector the event was consumed, so the factor keeps
            // building from the last value. Nothing is zoomed.
            return true;
        }    
    }
    
    private class menueAnListener implements MenuAnimationListener {
        
        @Override
        public void onMenuHidden() {
          
        }
        
        

        @Override
		public void onMenuShown() {
            
        
            // Showing the menu ends interactive mode. The detector is put back, the icon is set to
            // disabled, and the flag goes from true back to false.
            if (isInteractive) {
         

          		final ImageView interactiveModeButton = (ImageView) findViewById(R.id.viewer_interactive_mode_icon);


                ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );
                readerFragment.setGestureDetector(gestureDetector);
                interactiveModeButton.setImageResource(R.drawable.interactive_mode_icon_disabled_selector);
    			isInteractive = !isInteractive;
            }
        }
        
    }


    @Override
    protected int getCurrentPageNumber() {
        // The page number is always 0, and seekbar previews are ignored.
        return 0;
    }

    @Override
    public void onPagePreviewRequested(double percentage) {       
    }

    @Override
    public void onPageSelectedFromSeekbar(double percentage) {
        // The seekbar position goes to the fragment as a percentage and is ignored when the
        // fragment is missing.
        ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );

        if (readerFragment != null)
            readerFragment.openPage(percentage);        
    }

    @Override
    protected void refreshDrawingOfSearchLocation(Pair<Location, Location> location) {
    }

    @Override
    protected int getTopMenuId() {
        return 0;
    }

    @Override
    protected void initContextMenuTabs() {
    }

    @Override
    protected void initMainMenuContextMenu() {
        Logger.d( "1337: initMainMenuContextMenu()" );
        // The font handler gets the reader type, EPUB3 here, and the context menu layout from the
        // superclass. Brightness has its own controller.
        this.menuContextHandlerFont = new MenuContextMenuHandlerFont( this, contextMenuLayout, this, getReaderType() );
        menuControllerBrightness = new MenuContextMenuControllerBrightness(this);
    }

    @Override
    protected void navigateToLocation(String location) {
        
    }

    @Override
    public void onReaderModeChanged(String newReaderMode) {
        
    }

    @Override
    protected View getLayoutToMoveWithContextMenu() {
        // This view is moved when the context menu moves.
        return findViewById( R.id.epub_main_view );
    }
    
    
    @Override
    public void onFontFaceChanged(FontType fontType) {
		// These callbacks only show a toast. The fonts are actually changed by the bus subscribers
		// further down.
		Toast.makeText(this, "onFontFaceChanged", Toast.LENGTH_SHORT).show();
		Logger.d( "1337: onFontFaceChanged" );

    }

    @Override
    public void onFontSizeChanged(FontSizeCategory fontSize) {
		Toast.makeText(this, "onFontSizeChanged", Toast.LENGTH_SHORT).show();

		
    }
    
    @Override
    protected ReaderType getReaderType() {
        return ReaderType.EPUB3;
    }

 
    /**
     * Nothing happens, not even a settings update, when the reader fragment is missing. Otherwise
     * the order is: store the size in currentFontSettings, post the new settings to other
     * subscribers, apply the size to the fragment, then schedule the screenshot.
     */
    @Subscribe
    public void handleFontSizeCategoryChangedEvent( FontSizeCategoryChangedEvent event ) {
        ReaderFragment readerFragment = (ReaderFragment)getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );
        final TopMenuFragment f = (TopMenuFragment)getFragmentManager().findFragmentByTag( TOP_MENU_TAG );
        if( readerFragment != null ) {
            FontSizeCategory fontSizeCategory = event.getFontSizeCategory();
            Logger.d( "1337: handleFontSizeCategoryChangedEvent: pixel == " + fontSizeCategory.toPixel() + " int == " + fontSizeCategory.toInt() );
            
            currentFontSettings.setFontSize( fontSizeCategory );
            OttoBusManager.getBus().post( new DocumentFontSettingsChangedEvent( currentFontSettings ) );
            readerFragment.setFontSizeCategory( fontSizeCategory);
            // The Handler uses the Looper of the calling thread. The screenshot runs 250 ms after
            // the change and does nothing when no top menu fragment was found.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    if( f != null )
                        f.takeScreenshot();
                }
            }, 250 );
        }
    }

    /**
     * Otto calls this producer when a subscriber for this event type registers, so that subscriber
     * gets the current settings at once.
     */
    @Produce
    public DocumentFontSettingsChangedEvent produceFontSettings(){
        return new DocumentFontSettingsChangedEvent( currentFontSettings );
    }

    @Subscribe
    public void handleFontFaceChangedEvent( FontFaceChangedEvent event) {
        ReaderFragment readerFragment = (ReaderFragment)getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );
        final TopMenuFragment f = (TopMenuFragment)getFragmentManager().findFragmentByTag( TOP_MENU_TAG );
        if( readerFragment != null ) {
            FontType fontType = event.getFontType();
            Logger.d( "1337: handleFontFaceChangedEvent: shortString == " + fontType.toShortString() +
                      " cssAssetName == " + fontType.getCssAssetName() +
                      " displayName == " + fontType.getDisplayName( this ) );
            
            ViewerSettings viewerSettings = readerFragment.getViewerSettings();
            // The publisher's default font is selected by an empty font type
            if( fontType == FontType.publishers_default ) {
                viewerSettings.setFontType( "" );
            }
            else {
                viewerSettings.setFontType( fontType.getDisplayName( this ) );
            }
            // The changed settings object is written back to the fragment so it takes effect.
            readerFragment.setViewerSettings( viewerSettings );
            
            currentFontSettings.setFontType( fontType );
            OttoBusManager.getBus().post( new DocumentFontSettingsChangedEvent( currentFontSettings ) );
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    if( f != null )
                        f.takeScreenshot();
                }
            }, 250 );
        }
    }
    
   @Subscribe
     public void handleSyntheticSpreadChangedEvent( SyntheticSpreadEvent event) {
         ReaderFragment readerFragment = (ReaderFragment)getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );
         final TopMenuFragment topMenuFragment = (TopMenuFragment)getFragmentManager().findFragmentByTag( TOP_MENU_TAG );
         if( readerFragment != null ) {
             
             // Only the spread flag in the fragment's viewer settings changes. currentFontSettings
             // is left alone and no screenshot is taken.
             boolean synthteticSpread = event.getSytheticSpreadState();
             ViewerSettings viewerSettings = readerFragment.getViewerSettings();
             viewerSettings.setSyntheticSpread( synthteticSpread );
             Logger.d(TAG +" SPREAD :" +viewerSettings.isSyntheticSpread());
             readerFragment.setViewerSettings(viewerSettings);
         }
     }

    private void openPageRight() {
    	 // Page turns are dropped while no reader fragment is attached.
    	 ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );

         if (readerFragment != null) {
             readerFragment.openPageRight();
         }
	}
    
    private void openPageLeft() {
   	 ReaderFragment readerFragment = (ReaderFragment) getFragmentManager().findFragmentByTag( ReaderFragment.class.getName() );

        if (readerFragment != null) {
            readerFragment.openPageLeft();
        }
	}

    /**
     * The progress setter does nothing without a seekbar, and the getter then returns 0.
     */
    public void setSlideBarProgress( int progress )
    {
        if( sliderSeekbar != null )
        {
            sliderSeekbar.setProgress(progress);
        }
    }

    public int getSlideBarProgress()
    {
        int progress = 0;

        if( sliderSeekbar != null )
        {
            progress = sliderSeekbar.getProgress();
        }

        return progress;
    }
	
	public void initPageSlider(boolean isOverlayButtonEnabled, boolean isEpub) {
	    // The slider maximum is 99, or 100 when the overlay button is enabled.
	    double maxValue = 99;
	    
	    if (isOverlayButtonEnabled) {
	        maxValue = maxValue + 1;
	    }
	    if(sliderSeekbar!=null)
	    {
		// The listener is only created when a seekbar exists. It receives changePageInfoBubble,
		// which is only set in onCreate.
		seekbarChangeListener = new PageSliderChangeListener(this.getApplicationContext(), this.getMetricsOfCurrentDefaultDisplay(), maxValue, changePageInfoBubble, menuButtonReturnToPage, this, isEpub, true);
		sliderSeekbar.setOnSeekBarChangeListener(seekbarChangeListener);
	    }
	}
}
