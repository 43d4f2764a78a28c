/*
 * Runs an EPUB reader inside a WebView. onCreate takes the Readium container and package from the
 * launching intent and starts a local content server on a background task. onCreateView configures
 * the WebView, loads a bundled HTML skeleton and wraps JavaScript calls in a ReadiumJSApi; when
 * that skeleton finishes loading, the book is opened through JavaScript. EpubWebViewClient answers
 * the page's resource requests from the package, and it parses XML and XHTML files first so that
 * malformed books can be reported. JavaScript calls back through EpubInterface to report
 * pagination, bookmarks and media overlay availability, which drive the page label, the slider,
 * the table of contents and the dogear checkbox. Bookmarks live in a TreeMap keyed by chapter
 * title plus page index and are written to the database as BeanDogear records when the fragment
 * stops.
 */
package com.meldalio.tolino.reader.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.tolino.reader.Constants;
import com.meldalio.tolino.reader.activities.EPUB3ViewerActivity;
import com.meldalio.tolino.reader.interfaces.OnNonReadableEBookInterface;
import com.meldalio.tolino.reader.interfaces.TableOfContents;
import com.meldalio.tolino.reader.model.Bookmark;
import com.meldalio.tolino.reader.model.Epub3TableOfContents;
import com.meldalio.tolino.reader.model.OpenPageRequest;
import com.meldalio.tolino.reader.model.Page;
import com.meldalio.tolino.reader.model.PaginationInfo;
import com.meldalio.tolino.reader.model.ReadiumJSApi;
import com.meldalio.tolino.reader.model.ViewerSettings;
import com.meldalio.tolino.reader.util.Epub3SliderUtil;
import com.meldalio.tolino.reader.util.EpubServer;
import com.meldalio.tolino.reader.util.HTMLUtil;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A fragment to present a reading system
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReaderFragment extends Fragment{

	public static final String TAG = "com.meldalio.tolino.reader.fragments.ReaderFragment";
	/**
	 * When true, the next onBookmarkSetted callback records the last-read position in the
	 * deliverable instead of adding a dogear. setBookmarkForDeliverable sets it, and
	 * onActivityCreated clears it.
	 */
	private boolean exiting;
	private WebView webView = null;
	protected Intent mIntent;
	private OpenPageRequest mOpenPageRequest;
	private List<String> bookmarkPositionList;

	/**
	 * cleanResourceUrl strips this prefix so that URLs relative to the bundled reader assets
	 * become package-relative paths.
	 */
	private static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
	private static final String READER_SKELETON = ASSET_PREFIX+"reader.html";
	private static final String HTTP_PREFIX = "http://localhost";
	private static final String BUNDLE_OPEN_PAGE_REQUEST = "bundle_open_page_request";
	private static final String BUNDLE_PAGINATION_INFO = "bundle_pagination_info";
	private static final String BUNDLE_DELIVERABLE = "deliverable";

	/**
	 * Filled with the WebView state on every onPause.
	 */
	private Bundle webViewBundle;
	// Is the current publication an option to MO
	private boolean mIsMoAvailable;
	// Is MO playing or not
	private boolean mIsMoPlaying; 
	private static final String BUNDLE_MEDIA_OVERLAY_IS_PLAYING = "bundle_media_overlay_is_playing";
	/**
	 * Set by openPage and by calculateAproximateProgressAtStart to the integer slider position;
	 * reset to 0 in onActivityCreated.
	 */
	private int currentSliderPercent;
	
	private Container mContainer;
	private org.readium.sdk.android.Package mPackage;
	/**
	 * Replaced on every onPaginationChanged callback and null until the first one. Code that reads
	 * getOpenPages().get(0) relies on at least one callback having arrived.
	 */
	private PaginationInfo mPaginationInfo;
	protected Epub3TableOfContents mToc;
	private ViewerSettings mViewerSettings;
	/**
	 * Keeps the bundle passed to onActivityCreated when the activity is recreated.
	 */
	private Bundle restoredInstanceState = null;
	private Rect mContentRect;
	/**
	 * Set by openPage so that the next pagination callback does not push the slider back to a
	 * page-derived value; that callback then clears it.
	 */
	private boolean pageChangedThroughSlider = false;
	private String deliverable;
	private AsyncTask<Void, Void, Void> mAsyncTask;
	private EpubServer mServer;
	/**
	 * Full slider range used by calculateAproximateProgressAtStart to weight each spine item.
	 */
	private int sliderTotalProgress = 99;
	private BeanDeliverable beanDeliverable;
	/**
	 * Keys are the chapter title followed by the page number as text. Because it is a TreeMap,
	 * storeBookmarks visits entries in key order, and that order sets the stored dogear positions.
	 */
	private TreeMap<String, Bookmark> bookmarks;
	/**
	 * Null until onResume builds it; while it is null, setFontSizeCategory keeps the current font
	 * size and only reapplies the settings.
	 */
	private Map<FontSizeCategory, Integer> fontSizeConversion = null;
	/**
	 * Set in onAttach only when the host activity implements OnNonReadableEBookInterface;
	 * otherwise it stays null and malformed XHTML is not reported.
	 */
	private OnNonReadableEBookInterface onNonReadableEBookCallback = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Records whether a tap or swipe detector was active when a pinch began, so that onScaleEnd
	 * knows whether to restore it.
	 */
	Boolean gestureDetectorState = true;
	/**
	 * Holds the last non-null detector so that it can be put back after a pinch has temporarily
	 * removed it.
	 */
	private GestureDetector savedGestureDetector;
	/**
	 * Replaces the WebView's touch listener with one that wraps the given detector. Passing null
	 * keeps savedGestureDetector, and the listener then returns false, so the WebView handles
	 * touches itself. Before the view exists only the field is set, and onCreateView attaches it
	 * later.
	 */
	public void setGestureDetector(GestureDetector detector) {
		if(detector != null) {
			this.savedGestureDetector = detector;
			gestureDetectorState = true;
		}
		gestureDetector = detector;
		if(webView != null) {
			webView.setOnTouchListener(new OnTouchListener(detector));
		}
	}
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * During a pinch the tap/swipe detector is detached so that the pinch is not read as page
	 * turns. Trace: a pinch starting with detector D calls setGestureDetector(null), which leaves
	 * savedGestureDetector as D and gestureDetectorState true, so onScaleEnd restores D. A pinch
	 * starting with no detector sets the state to false, so nothing is restored until a non-null
	 * detector is set again.
	 */
	private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (getGestureDetector() == null) {
				gestureDetectorState = false;
			} else {
				setGestureDetector(null);
			}
			Log.d(TAG, "Scale Begin");
			return true;
		};

		public boolean onScale(ScaleGestureDetector detector) {
			return true;
		};

		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleEnd: ");
			if(gestureDetectorState) {
				setGestureDetector(savedGestureDetector);
			}
		};
	};
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getCurrentSpanX(ScaleGestureDetector detector) {
		// Below Honeycomb only the combined span exists, so both the X and Y variants fall back to
		// it.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? detector.getCurrentSpanX() : detector.getCurrentSpan();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getCurrentSpanY(ScaleGestureDetector detector) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? detector.getCurrentSpanY() : detector.getCurrentSpan();
	}


	/**
	 * Builds the table of contents lazily from the package's navigation table; mPackage must
	 * already be loaded.
	 */
	public Epub3TableOfContents getToc() {
		if(mToc == null) {
			NavigationTable nvt = mPackage.getTableOfContents();
			mToc = new Epub3TableOfContents(nvt);
		}
		return mToc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance survives configuration changes, so the container lookup and server
		// start in this method run once per fragment rather than once per rotation.
		setRetainInstance(true);
		Log.d(TAG, "onCreate()");
		setHasOptionsMenu(true);

		mActivity = getActivity();
		mIntent = getActivity().getIntent();
		bookmarks = new TreeMap<String, Bookmark>();
		bookmarkPositionList = new ArrayList<String>();
		if (mIntent != null) {
			// The whole flag value is compared for equality, so an intent carrying any additional
			// flag skips loading the container and the open page request.
			if (mIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
				Bundle extras = mIntent.getExtras();
				if (extras != null) {
					mContainer = ContainerHolder.getInstance().get(
							extras.getLong(Constants.CONTAINER_ID));
					// An unknown container id closes the activity and returns before the server
					// task is created.
					if (mContainer == null) {
						mActivity.finish();
						return;
					}
					mPackage = mContainer.getDefaultPackage();
					try {
						mOpenPageRequest = OpenPageRequest
								.fromJSON(extras
										.getString(Constants.OPEN_PAGE_REQUEST_DATA));
						NavigationTable nvt = mPackage.getTableOfContents();
						mToc = new Epub3TableOfContents(nvt);
					} catch (JSONException e) {
						Log.e(TAG,
								"Constants.OPEN_PAGE_REQUEST_DATA must be a valid JSON object: "
										+ e.getMessage(), e);
					}
				}
			}
			// The server is started off the main thread. The package is given the server's
			// listening port before the server is bound to it and started.
			mAsyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					mServer = EpubServer.getInstance();
					mPackage.setHttpPort(mServer.getListeningPort());

					mServer.setPackage(mPackage);
					mServer.startServer();
					Logger.d("Server Started: " + EpubServer.getPort());
					return null;
				}

				// Runs when onDestroy cancels the task, and stops a server that may already have
				// been created.
				@Override
				protected void onCancelled() {
					if (mServer != null) {
						mServer.stop();
					}
				}

			};
			mAsyncTask.execute();
		} else {
			Log.e(TAG, "Intent is null");
		}
		// Defaults used until setViewerSettings or setFontSizeCategory replaces them; every
		// openBook call passes the current value.
		mViewerSettings = new ViewerSettings(false, 100, "", 20);

		// Created here so that each OnTouchListener can feed it every touch event before the
		// gesture detector sees it.
		mScaleGestureDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), mScaleGestureListener);
	}

	/**
	 * Maps a point inside the cached content rectangle to WebView coordinates, with the vertical
	 * axis flipped. Example: with both rectangles at 0,0 and 100 by 200, y=50 gives (50-200)/-200
	 * = 0.75, so dest.y is 150. A point outside the rectangle returns false and leaves dest
	 * unchanged.
	 */
	private boolean hitTest(float x, float y, PointF dest)
	{
	    if (!mContentRect.contains((int)x, (int)y)) return(false);

	    dest.set(webView.getLeft() + (webView.getWidth() * (x - mContentRect.left) / mContentRect.width()),
	             webView.getTop() + (webView.getHeight() * (y - mContentRect.bottom) / -mContentRect.height()));

	    return true;
	}

	/**
	 * Every event goes to the scale detector first. The event is reported as consumed only when a
	 * gesture detector is present; otherwise the WebView scrolls and zooms normally.
	 */
	private class OnTouchListener implements View.OnTouchListener
	{
		public OnTouchListener(GestureDetector gestureDetector) {
			this.gestureDetector = gestureDetector;
		}

		private GestureDetector gestureDetector = null;
		
	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent)
	    {
			mScaleGestureDetector.onTouchEvent(motionEvent);
			boolean result = false;
			if(this.gestureDetector != null) {
				this.gestureDetector.onTouchEvent(motionEvent);
				result = true;
			}

	    	return result;
	    }
	}

	public ViewerSettings getViewerSettings() {
		return mViewerSettings;
	}
	public PaginationInfo getmPaginationInfo() {
		return mPaginationInfo;
	}
	/**
	 * Change the font size
	 * @param fontSizeCategory
	 */
	public void setFontSizeCategory(FontSizeCategory fontSizeCategory)
	{
		// Example: category M maps to 150 in the table built by onResume, and that value becomes
		// the font size before the settings are pushed to JavaScript.
		ViewerSettings vs = this.getViewerSettings();
		if (fontSizeConversion != null)
			vs.setFontSize(fontSizeConversion.get(fontSizeCategory));
		this.onViewerSettingsChange(vs);
	}
	/**
	 * Apply new settings to the webview
	 * @param viewerSettings
	 */
	public void setViewerSettings(ViewerSettings viewerSettings)
	{
		this.onViewerSettingsChange(viewerSettings);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reader, container, false);
		// Resets the shared per-spine pagination cache each time the view is created, so slider
		// data from an earlier view is discarded.
		Epub3SliderUtil.bookSpinePaginationInformation = new HashMap<SpineItem, Page>();
		Log.d(TAG, "onCreateView()");

		webView = (WebView) view.findViewById(R.id.webview);
		
		// Attaches whichever detector was set before the WebView existed.
		setGestureDetector(gestureDetector);

		webView.getSettings().setAppCacheEnabled(false);
		webView.setAnimationCacheEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		webView.setWebViewClient( new EpubWebViewClient());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		// Exposes EpubInterface to the reader page as the JavaScript object LauncherUI; all
		// callbacks from the reader arrive through it.
		webView.addJavascriptInterface(new EpubInterface(), "LauncherUI");

		// evaluateJavascript and the debugging and chrome client options exist only from KitKat;
		// older devices get only the built-in zoom controls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			WebView.setWebContentsDebuggingEnabled(true);
			webView.getSettings().setSupportZoom(true);;
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setDisplayZoomControls(true);
			webView.setWebChromeClient(new EpubWebChromeClient());
		}
		else
		{
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowContentAccess(true);

		webView.setDrawingCacheEnabled(false);

		mPageInfo = (TextView) view.findViewById(R.id.page_info);
		mBookTitle = (TextView) view.findViewById(R.id.epub3_book_title);

		// Loading is asynchronous. The book itself is opened in EpubWebViewClient.onPageFinished
		// once this exact URL has finished loading.
		webView.loadUrl(READER_SKELETON);

		mReadiumJSApi = new ReadiumJSApi(new ReadiumJSApi.JSLoader()
		{
			@Override
			public void loadJS(String js)
			{
				// evaluateJavascript is available from KitKat; earlier versions pass the script
				// through loadUrl.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					webView.evaluateJavascript(js, null);
				else
					webView.loadUrl(js);
			}
		});

		// cache content rectangle
		mContentRect = new Rect();
		// hitTest reads these bounds. They are captured here, while the view is being created.
		mContentRect.left = webView.getLeft();
		mContentRect.right = webView.getRight();
		mContentRect.top = webView.getTop();
		mContentRect.bottom = webView.getBottom();

		// Checking the box asks JavaScript for a bookmark, which comes back through
		// onBookmarkSetted. Unchecking rebuilds the key for the current first open page the same
		// way onPaginationChanged does: fixed layout books use the spine item index as the page,
		// and reflowable books use the page index within the spine item. The matching stored
		// dogear is then deleted from the database, and the entry is removed from the map.
		dogearButton = (CheckBox) view.findViewById(R.id.epub3_dogear);
		dogearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bookmarkKey = null;
				if (dogearButton.isChecked()) {
					mReadiumJSApi.addBookmark();
					dogearButton.setChecked(true);
				}
				if (!dogearButton.isChecked()) {
					Page p = mPaginationInfo.getOpenPages().get(0);
					
					if (mPaginationInfo.isFixedLayout()) {
						bookmarkKey = mToc.getTitle(findActiveChapter(p, mToc))
								+ String.valueOf(p.getSpineItemIndex());
					} else {
						bookmarkKey = mToc.getTitle(findActiveChapter(p, mToc))
								+ String.valueOf(p.getSpineItemPageIndex());
					}
					
					synchronized (bookmarks) {
					Bookmark bookmark = bookmarks.get(bookmarkKey);
					// A BeanDogear is built from the stored bookmark only so that its getPosition
					// value can select the database rows to delete for this deliverable.
					BeanDogear dogear = new BeanDogear(
							bookmark.toStorableJSON().toString(),
							!TextUtils.isEmpty(bookmark.getChapterPage()) ? Integer.parseInt(bookmark.getChapterPage())
									: 0,
							bookmark.getContentCfi(), bookmarks.size(),
							beanDeliverable.getDeliverableId(), beanDeliverable.getPrimaryKey());
					String position = dogear.getPosition();
					String deliverableId = beanDeliverable.getDeliverableId();
					DataFacade.deleteDogearsFromDb(position,
							deliverableId);
					bookmarks.remove(bookmarkKey);
					}
					dogearButton.setChecked(false);
				}
			}
		});

		mMediaOverlaySelector = (CheckBox) view.findViewById(R.id.epub3_media_overlay_selector);
		// The selector is restored from the saved state but stays hidden until JavaScript reports
		// media overlay availability.
		if(savedInstanceState != null)
			mMediaOverlaySelector.setChecked(savedInstanceState.getBoolean(BUNDLE_MEDIA_OVERLAY_IS_PLAYING));

		mMediaOverlaySelector.setVisibility(View.INVISIBLE);

		mMediaOverlaySelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay is toggled first, and the checkbox state after the click is then
				// taken as the playing state.
				mReadiumJSApi.toggleMediaOverlay();
				mIsMoPlaying = mMediaOverlaySelector.isChecked();
			}
		});

		return view;
	}

	protected Activity mActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated()");

		exiting = false;
		currentSliderPercent = 0;

		if (savedInstanceState != null) {
			try {
				// Restores the open page request that onSaveInstanceState stored as a JSON string;
				// a parse failure is only printed.
				mOpenPageRequest = OpenPageRequest
						.fromJSON(savedInstanceState
								.getString(BUNDLE_OPEN_PAGE_REQUEST));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (savedInstanceState != null) {
			restoredInstanceState = savedInstanceState;
			for (String key : savedInstanceState.keySet()) {
				Object object = savedInstanceState.get(key);
				if (object instanceof String) {
					String value = (String) object;
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// The WebView cache is cleared on every resume, so pages are fetched again through
		// shouldInterceptRequest.
		webView.clearCache(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.onResume();

		// Pairs with onPause. That toggle stopped a playing overlay but kept mIsMoPlaying true, so
		// a second toggle here restarts it.
		if (mIsMoAvailable && mIsMoPlaying)
			mReadiumJSApi.toggleMediaOverlay();
		
		// Rebuilt on every resume; sizes rise by 25 per step, from 75 for XXS to 225 for XXL.
		fontSizeConversion = Collections.unmodifiableMap(new TreeMap<FontSizeCategory, Integer>(){{
			
			this.put(FontSizeCategory.XXS, 75);
			this.put(FontSizeCategory.XS, 100);
			this.put(FontSizeCategory.S, 125);
			this.put(FontSizeCategory.M, 150);
			this.put(FontSizeCategory.L, 175);
			this.put(FontSizeCategory.XL, 200);
			this.put(FontSizeCategory.XXL, 225);
			
		}});
	}
	
	@Override
	public void onPause() {
		super.onPause();

		webViewBundle = new Bundle();
		webView.saveState(webViewBundle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.onPause();

		// Pauses a playing overlay without clearing mIsMoPlaying, so onResume can tell that it
		// must toggle it back on.
		if (mIsMoAvailable && mIsMoPlaying)
			mReadiumJSApi.toggleMediaOverlay();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		// Asks JavaScript to save the reader state for the deliverable and then writes all
		// bookmarks to the database.
		saveReaderState();		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		if (mAsyncTask != null) {
			// cancel returns false when the task has already finished, which means the server is
			// running and must be stopped here; after a successful cancel, onCancelled stops it.
			if (!mAsyncTask.cancel(true) && mServer != null)
				mServer.stop();
		}
		else
			Log.d(TAG, " Asynctask is null");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach()");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface is only logged, and the callback stays
			// null.
			onNonReadableEBookCallback = (OnNonReadableEBookInterface) activity;
		} catch (ClassCastException e) {
			Logger.e(activity.toString() + " must implement OnNonReadableEBookInterface  e="+e.getMessage());
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int itemId = item.getItemId();
		// The dogear item is reported as handled without doing anything here, because its checkbox
		// listener does the work; settings opens showSettings, and any other item returns false.
		if (itemId != R.id.epub3_dogear) {
			if (itemId == R.id.settings) {
				showSettings();
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.web_view, menu);
	}

	
	/**
	 * Stores the settings and pushes them to JavaScript. mReadiumJSApi is created in onCreateView,
	 * so this must not run before the view exists.
	 */
	public void onViewerSettingsChange(ViewerSettings viewerSettings) {
		mViewerSettings = viewerSettings;

		try {
			Log.d(TAG, "EXTRA_SETTINGS_FRAGMENT CHANGED : "
					+ viewerSettings.toJSON().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mReadiumJSApi.updateSettings(viewerSettings);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
		// The open page request and pagination are stored as JSON strings, with "{}" when either
		// is still null, together with the media overlay playing flag.
		try {
			webView.saveState(outState);
			Log.d(TAG, "onSaveInstanceState");
			String strOpenPageReq = "{}";
			if (mOpenPageRequest != null) {
				strOpenPageReq = mOpenPageRequest.toJSON().toString();
			}
			outState.putString(BUNDLE_OPEN_PAGE_REQUEST, strOpenPageReq);
	
			String strPaginationInfo = "{}";
			if (mPaginationInfo != null) {
				strPaginationInfo = mPaginationInfo.toJSON().toString();
			}
			outState.putString(BUNDLE_PAGINATION_INFO, strPaginationInfo);
	
			outState.putBoolean(BUNDLE_MEDIA_OVERLAY_IS_PLAYING, mIsMoPlaying);

		} catch(JSONException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "onViewStateRestored");
	}

	/*
	 * check and clean resource url
	 */
	private String cleanResourceUrl(String url) {
		String editUrl = mPackage.getBasePath().replaceFirst("file://", "");
		if (url.startsWith(ASSET_PREFIX)) {
			url = url.replaceFirst(ASSET_PREFIX, "");
		} else {
			url = url.replaceFirst("file://", "");
		}
		if (url.startsWith(editUrl)) {
			url = url.replaceFirst(editUrl, "");
		}
		int hashIndex = url.indexOf('#');
		return hashIndex >= 0 ? url.substring(0, hashIndex) : url;
	}


	/**
	 * SAX handler used by checkXFileStructure, where only the success or failure of the parse
	 * matters. startDocument gives each parse a fresh buffer.
	 */
	public class XFileHandler extends DefaultHandler {

		private List<Message> messages;
		private Message currentMessage;
		private StringBuilder builder;

		public List<Message> getMessages(){
			return this.messages;
		}

		 
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			builder.append(ch, start, length);
		}
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			this.messages = new ArrayList<Message>();
			this.builder = new StringBuilder();
		}

		// external entities are never loaded, they resolve to empty content
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

	}

	public final class EpubWebViewClient extends WebViewClient {

		/**
		 * Makes the book open only once, even if the skeleton URL finishes loading again.
		 */
		private boolean skeletonPageLoaded = false;
		private static final String UTF_8 = "utf-8";

		private static final String HTTP = "http";
		private ArrayList<String> mediaTypes = new ArrayList<String>(Arrays.asList(
				"mp3",
				"mp4",
				"wav",
				"mpeg",
				"ogg")
		);

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted: " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished: " + url);
			
			// The server port is written into localStorage and a global variable after every page
			// load, before the skeleton check, so any page that finishes can reach the local
			// server.
			int port = EpubServer.getPort();
			mReadiumJSApi.sendJs("window.localStorage.setItem('ReadiumPort',"+Integer.toString(port)+");");
			mReadiumJSApi.sendJs("serverPort = " + Integer.toString(port) + ";");
			mReadiumJSApi.sendJs("console.log(serverPort);");


			if (!skeletonPageLoaded && url.equals(READER_SKELETON)) {
				if (mReadiumJSApi != null) {
					skeletonPageLoaded = true;

					if (mActivity != null) {

						// The deliverable primary key from the intent becomes the string passed to
						// openBook and to saveReaderState.
						long did = mIntent.getExtras().getLong(UIConstants.EXTRA_PK_DELIVERABLE);
						deliverable = Long.toString(did);

						Logger.d("Deliverable:: "+ deliverable);

						Log.d(TAG, "openBOOK");
					} else {
						Log.e(TAG, "Activity is null in onPageFinished");
					}

					try {
						// These checks only log; openBook is still called with whatever values are
						// present.
						if (mPackage == null) {
							Log.e(TAG +" onPageFinished", " mPackage is null");
						}
						if (mViewerSettings == null) {
							Log.e(TAG +" onPageFinished", " mViewerSettings is null");
						}
						if (mOpenPageRequest == null) {
							Log.e(TAG +" onPageFinished", " mOpenPageRequest is null");
						}

						if (deliverable == null) {
							Log.e(TAG +" onPageFinished", " deliverable is null");
						}
						mReadiumJSApi.openBook(mPackage, mViewerSettings,
								mOpenPageRequest, deliverable, null);
						mBookTitle.setText(mPackage.getTitle());
						((EPUB3ViewerActivity) getActivity()).initPageSlider(false, true);

						// Dogears already stored for the deliverable are loaded into the map using
						// the same key scheme as onBookmarkSetted, chapter name plus chapter page.
						// Entries whose JSON does not parse are skipped.
						if(getArguments() != null && getArguments().getSerializable(BUNDLE_DELIVERABLE) != null
								){

							beanDeliverable = (BeanDeliverable) getArguments().getSerializable(BUNDLE_DELIVERABLE);
							List<BeanDogear> beanDogears = beanDeliverable.getDogears();
							for(BeanDogear dogear : beanDogears) {
								try {
									Bookmark dogearBookmark = Bookmark.fromStorableJSON(new JSONObject(dogear.getName()));
									bookmarks.put(dogearBookmark.getChaptername()+dogearBookmark.getChapterPage(), dogearBookmark);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							webView.refreshDrawableState();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d(TAG, "onLoadResource: " + url);
			// Looks the cleaned path up in the package; only non-empty content is loaded into the
			// WebView, with the manifest media type when the path is listed in the manifest.
			url = cleanResourceUrl(url);

			//Create a buffer for original data
			byte [] bufferData = mPackage.getContent(url);
			if (bufferData != null && bufferData.length > 0){


				ManifestItem item = mPackage.getManifestItem(url);
				String mime = null;
				if (item != null)
				{
					mime = item.getMediaType();
				}
				webView.loadData(new String(bufferData), mime, UTF_8);

			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading: " + url);
			// Returning false keeps every navigation inside the WebView.
			return false;
		}

		/**
		 * Chooses by URL scheme. File URLs are served from the package, http URLs go to the
		 * default handling, which reaches the local server, and other schemes are fetched through
		 * URLConnection. Failures produce an empty response rather than an error.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			
			
			Log.d(TAG, "shouldInterceptRequest: " + url);
			WebResourceResponse webResourceResponse = null;
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("file") && url != "undefined" && url != null) {


				String cleanedUrl = cleanResourceUrl(url);
				Log.d(TAG, url + " => " + cleanedUrl);
				InputStream inputStream;
				try {
					// XML and XHTML files are first parsed from their own stream, which is closed
					// afterwards, to check that they are well formed. A malformed file reports the
					// deliverable as unreadable and gets an empty response. Otherwise a fresh
					// stream is opened below, because the parse has consumed the first one.
					if(isXFileExtension(cleanedUrl)) {
						inputStream = mPackage.getInputStream(cleanedUrl);
						try {
							if(!checkXFileStructure(inputStream)) {
								Logger.d("bad XFile Structure cleanedUrl="+cleanedUrl+" originalurl="+url);
								if(onNonReadableEBookCallback != null) {
									onNonReadableEBookCallback.onNonReadableEBook(beanDeliverable);
								}
								return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
							}
						} catch (Exception e) {
							Log.e(TAG,""+e.getMessage(),e);
							throw e;
						}
						finally {
							if(inputStream != null) {
								try {
									inputStream.close();
								} catch(IOException e) {} finally {}
							}
						}
					}

					inputStream = mPackage.getInputStream(cleanedUrl);
					ManifestItem item = mPackage.getManifestItem(cleanedUrl);

					// HTML content is read completely in 8 KB chunks, its media URLs are rewritten
					// by HTMLUtil, and the result is served from memory in place of the package
					// stream.
					if (item != null && item.isHtml()) {
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte [] chunk = new byte[8192];
							int count;
							while ((count = inputStream.read(chunk)) != -1) {
								baos.write(chunk, 0, count);
							}
							byte [] bufferData = baos.toByteArray();
							inputStream.close();

							String originalDoc = new String(bufferData);
							String finalDoc = HTMLUtil.htmlByReplacingMediaURLsInHTML(originalDoc, cleanedUrl, "PackageUUID");

							ByteArrayInputStream bais = new ByteArrayInputStream(finalDoc.getBytes());
							inputStream = bais;

						} catch (IOException e) {
							Log.e(TAG,""+e.getMessage(),e);
						}

					}


					// The mime type stays null when the path is not in the manifest.
					String mime = null;

					if (item != null) {
						mime = item.getMediaType();
					}

					webResourceResponse = new WebResourceResponse(mime, UTF_8, inputStream);
				} catch (Exception e) {
					Logger.d("can't get file response from cleanedUrl="+cleanedUrl+" originalurl="+url);
					// Any failure while reading from the package yields an empty response, so the
					// page receives blank content instead of an error.
					return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
				}
			} else if (uri.getScheme().equals(HTTP)) {
				webResourceResponse = super.shouldInterceptRequest(view, url);
			} else {
				// other schemes are fetched directly
				try {
					URL resourceUrl = new URL(url);
					URLConnection conection = resourceUrl.openConnection();
					return new WebResourceResponse(null, UTF_8, conection.getInputStream());

				} catch (MalformedURLException e) {
					Log.e(TAG, ""+ e.getMessage(), e);
				} catch (IOException e) {
					Log.e(TAG, ""+e.getMessage(),e);
				}
				return new WebResourceResponse(null, UTF_8, new ByteArrayInputStream("".getBytes()));
			}

			return webResourceResponse;
		}
	}


	private boolean isXFileExtension(String url) {
		return url.endsWith(".xml") || url.endsWith(".xhtml");
	}
	/**
	 * Returns true only when the whole stream parses. Any exception, whether from malformed markup
	 * or from reading, gives false.
	 */
	private boolean checkXFileStructure(InputStream inputStream) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();
			XFileHandler xFileHandler = new XFileHandler();
			saxParser.parse(inputStream, xFileHandler);

		} catch (Exception e) {
			Logger.d(" checkXFileStructure failed with e="+e.getMessage());
			return false;
		}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showSettings() {
	}

	public void openPageLeft() {
		// Does nothing until onCreateView has created mReadiumJSApi; invalidate asks the WebView
		// to redraw after the page turn.
		if (mReadiumJSApi != null) {
			mReadiumJSApi.openPageLeft();
			webView.invalidate();
		}
	}

	public void openPageRight() {
		if (mReadiumJSApi != null) {
			mReadiumJSApi.openPageRight();
			webView.invalidate();
		}
	}
	/**
	 * Save reader state and bookmarks
	 */
	private void saveReaderState() {
		mReadiumJSApi.saveReaderState(deliverable);
		
		storeBookmarks();
	}

	/**
	 * Reopens the book at the requested page with the current settings and deliverable; the
	 * overload below also passes a position within the chapter.
	 */
	public void openBook(OpenPageRequest openPageRequest) {
		try {
			Log.d(TAG, openPageRequest.toJSON().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		Logger.d("Open Book Deliverable:: "+ deliverable);
		mReadiumJSApi.openBook(mPackage, mViewerSettings, openPageRequest, deliverable, null);
	}
	
	public void openBook(OpenPageRequest openPageRequest, double chapterPercent) {
		try {
			Log.d(TAG, openPageRequest.toJSON().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		Logger.d("Open Book Deliverable:: "+ deliverable);
		mReadiumJSApi.openBook(mPackage, mViewerSettings, openPageRequest, deliverable, chapterPercent);
	}
	
	public void openPage(double pageProgress) {
		// The slider value is truncated to an int and marks the next pagination callback as
		// slider-driven. If the chosen spine item already has cached pagination, the page index
		// comes from the percentage; otherwise page 0 is opened. Any exception is logged.
		currentSliderPercent = (int)pageProgress;
		pageChangedThroughSlider = true;
		try {
			OpenPageRequest openPageRequest;
			
			if (Epub3SliderUtil.bookSpinePaginationInformation.containsKey(mPackage.getSpineItems().get(Epub3SliderUtil.getSpineByProgress((int)pageProgress, mPackage)))) {
				
				openPageRequest = OpenPageRequest.fromIdrefAndIndex(mPackage.getSpineItems().get(Epub3SliderUtil.getSpineByProgress((int)pageProgress, mPackage)).getIdRef(),
						Epub3SliderUtil.getSpineItemIndexByPercent((int)pageProgress, mPackage)
						);
			} else {
				openPageRequest = OpenPageRequest.fromIdrefAndIndex(mPackage.getSpineItems().get(Epub3SliderUtil.getSpineByProgress((int)pageProgress, mPackage)).getIdRef(), 0);
			}

			mReadiumJSApi.openBook(mPackage, mViewerSettings,
					openPageRequest, deliverable, null);

		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	/**
	 * Example: with 10 spine items, each item weighs 99/10 = 9.9. On spine index 3, page 2, with a
	 * per-page weight of 1.5 from getPagePercent, the estimate is 29.7 + 3.0 = 32.7, which becomes
	 * 32.
	 */
	public int calculateAproximateProgressAtStart() {
		int spine = mPaginationInfo.getOpenPages().get(0).getSpineItemIndex();
		float spineWeight = (float) (sliderTotalProgress) / (mPackage.getSpineItems().size());

		float currentPageSpine = mPaginationInfo.getOpenPages().get(0).getSpineItemPageIndex();
		float currentSpinePageWeight = Epub3SliderUtil.getPagePercent(mPaginationInfo.getOpenPages().get(0).getSpineItemPageCount(), mPackage);

		float aproximateProgess = ((float)spine*spineWeight + (currentSpinePageWeight*currentPageSpine));
		currentSliderPercent = (int)aproximateProgess;
		return (int) aproximateProgess;
	}
	/**
	 * Registered only on KitKat and later. When the page requests a full-screen view holding a
	 * focused VideoView, the video is moved out of its frame, becomes the activity's content view
	 * and starts playing.
	 */
	public class EpubWebChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				Log.d(TAG, "frame.getFocusedChild(): " + frame.getFocusedChild());
				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();
					frame.removeView(video);

					if (mActivity != null) {
						mActivity.setContentView(video);
						video.setOnCompletionListener(this);
						video.setOnErrorListener(this);
						video.start();
						
					} else {
						Log.d(TAG, "mActivity null in onShowCustonView ");
					}
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "Video completed");
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Puts the reader layout back on a playback error. Returning false makes MediaPlayer
			// also call onCompletion.
			mActivity.setContentView(R.layout.activity_reader);
			Log.d(TAG, "MediaPlayer onError: " + what + ", " + extra);
			return false;
		}
	}

	protected void storeBookmarks(){
		// Does nothing until a deliverable has been received, either from the fragment arguments
		// in onPageFinished or through setBookmarkForDeliverable.
		if (beanDeliverable == null) {
			return;
		}
		List<BeanDogear> beanDogears = new ArrayList<BeanDogear>();
		
		// Positions are numbered from 1 in key order, so three bookmarks get positions 1, 2 and 3
		// in sorted key order.
		int tempDogearPosition = 0;
		synchronized (bookmarks) {
		for(Map.Entry<String, Bookmark> set : bookmarks.entrySet()) {
			tempDogearPosition++;
			Bookmark bookmark = set.getValue();
			BeanDogear dogear = new BeanDogear(bookmark.toStorableJSON().toString(),
					!TextUtils.isEmpty(bookmark.getChapterPage()) ? Integer.parseInt(bookmark.getChapterPage())
							:0,
					bookmark.getContentCfi(),
					tempDogearPosition,
					beanDeliverable.getDeliverableId(),
					beanDeliverable.getPrimaryKey()
					);
			

			//Store dogear in Database
			long dogearKey = DataFacade.addDogearToDatabase(dogear);

			// The database key returned for each dogear is set on its bean.
			dogear.setPrimaryKey(dogearKey);
			//Stored keys are also needed by the beanDogear
			beanDogears.add(dogear);
		}
		}

		// The rebuilt list replaces the deliverable's dogears, and the host activity then persists
		// the deliverable.
		beanDeliverable.setDogears(beanDogears);

		((EPUB3ViewerActivity) getActivity()).storeDeliverableChanges();
	}

	/**
	 * The reader JavaScript calls these methods as LauncherUI. They run on a WebView background
	 * thread, which is why view changes below go through runOnUiThread.
	 */
	public class EpubInterface {
		@JavascriptInterface
		public void onBookmarkSetted(String blob) {
			Log.d(TAG, "onBookmark setted: " + blob);
			try {
				
				Bookmark mBookmark = Bookmark.fromJSON(blob);

				// In exiting mode the bookmark is flagged as the last read page, and only its
				// position is saved; otherwise it becomes a dogear for the current page.
				if (exiting) {
					mBookmark.isLastReadPage=true;
				} else {
					mBookmark.isLastReadPage=false;
				}
				if (!exiting) {
					Page p = mPaginationInfo.getOpenPages().get(0);
					//Set chapter page
					if (mPaginationInfo.isFixedLayout()) {
						mBookmark.setChapterpage(String.valueOf(p.getSpineItemIndex()));

					} else {
						mBookmark.setChapterpage(String.valueOf(p.getSpineItemPageIndex()));
					}
					//Set Chaptername for dogear
					mBookmark.setChaptername(mToc.getTitle(findActiveChapter(p, mToc)));
					Time now = new Time();
					now.setToNow();
					mBookmark.setTime(now.format("%d.%m.%Y %H:%M:%S"));
					// The title uses the count before insertion, so with two bookmarks stored the
					// new one is titled "Bookmark 2".
					mBookmark.setTitle("Bookmark " + bookmarks.size());
					
					synchronized (bookmarks) {
					// A bookmark for a page that already has one is dropped, and the existing
					// entry keeps its time and title.
					if(!bookmarks.containsKey(mBookmark.getChaptername() + mBookmark.getChapterPage())) {
						bookmarks.put(mBookmark.getChaptername() + mBookmark.getChapterPage(), mBookmark);
					}
					}
					
				} else {
					// Stores the position as an open page request built from the bookmark's idref
					// and CFI, then asks the activity to persist the deliverable.
					OpenPageRequest opr = OpenPageRequest.fromIdrefAndCfi(mBookmark.getIdref(), mBookmark.getContentCfi());
					beanDeliverable.setBookmarkPosition(opr.toJSON().toString());
					((EPUB3ViewerActivity)getActivity()).storeDeliverableChanges();
				} 

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void onSaveOpenPageRequest(String openPageRequest) {
			Log.d(TAG, "onSaveOpenPageRequest: " + openPageRequest);
		}
        
		@JavascriptInterface
		public void onPaginationChanged(String currentPagesInfo) {

			Log.d(TAG, "onPaginationChanged: " + currentPagesInfo);
			try {
				// Each call replaces mPaginationInfo completely; an empty open-page list leaves
				// the views untouched.
				mPaginationInfo = PaginationInfo
						.fromJson(currentPagesInfo);

				List<Page> pages = mPaginationInfo.getOpenPages();
				if (!pages.isEmpty()) {
					Page p = pages.get(0);

					// The slider is updated from the page only when the change did not come from
					// the slider itself.
					mToc.setActiveChapter(p.getSpineItemIndex() - 2);
					//From EPUB update Slider Progress
					if(!pageChangedThroughSlider) {
						((EPUB3ViewerActivity)getActivity()).setSlideBarProgress(Epub3SliderUtil.changeProgressByPage(p, mPackage));
					}

					if (pageChangedThroughSlider) {
						pageChangedThroughSlider = false;
					}

					Log.d(TAG, " TOC ActiveChapterSetted : " + mToc.getActiveChapter());
					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Fixed layout books show the 1-based spine index as the page;
								// reflowable books show page x of y within the current spine item.
								if (mPaginationInfo.isFixedLayout()) {
									mPageInfo.setText(getString(R.string.reader_activity_page) +" "
											+ (String.valueOf(p
													.getSpineItemIndex() + 1)));
								} else {
									mPageInfo
											.setText(getString(
													R.string.page_x_of_y,
													p.getSpineItemPageIndex() + 1,
													p.getSpineItemPageCount()));
								}

								SpineItem sp = mPackage.getSpineItem(p.getIdref());
								
								// While the pagination cache is empty, the slider gets the
								// approximate estimate. This spine item's first reported page is
								// then cached, which lets openPage compute page indexes for it.
								if((Epub3SliderUtil.bookSpinePaginationInformation.size() <= 0)) {
									((EPUB3ViewerActivity)getActivity()).setSlideBarProgress(calculateAproximateProgressAtStart());
								}
								
								if (!Epub3SliderUtil.bookSpinePaginationInformation
										.containsKey(sp)) {
									Epub3SliderUtil.bookSpinePaginationInformation
											.put(sp, p);
								}

								if (sp.isFixedLayout()) {
								} else {
								}
								
								// Zoom settings are reapplied on every pagination change: built-in
								// zoom is enabled and the on-screen controls are hidden.
								webView.getSettings().setBuiltInZoomControls(true);
	                            webView.getSettings().setDisplayZoomControls(false);
								
								String bookmarkKey = null;
								if (mPaginationInfo.isFixedLayout()) {
									bookmarkKey = mToc.getTitle(findActiveChapter(p, mToc))
											+ String.valueOf(p.getSpineItemIndex());
								} else {
									bookmarkKey = mToc.getTitle(findActiveChapter(p, mToc))
											+ String.valueOf(p.getSpineItemPageIndex());
								}


								// The box is checked when a dogear exists for this page. When the
								// only entry is the last-read marker, the box keeps its current
								// state; with no entry it is cleared.
								if (bookmarks.containsKey(bookmarkKey) ) {
									if (!bookmarks.get(bookmarkKey).isLastReadPage) {
										dogearButton.setChecked(true);
									} 
								} else {
									dogearButton.setChecked(false);
								}
							}
						});
						String key = mToc.getTitle(findActiveChapter(p,mToc)) + String.valueOf(p.getSpineItemPageCount());
		            	
					} else {
						Log.e(TAG, "Activity is null on onPaginationChanged ");
					}
				}

			} catch (JSONException e) {
				Log.e(TAG, "" + e.getMessage(), e);

			}
		}

		@JavascriptInterface
		public void onSettingsApplied() {
			Log.d(TAG, "onSettingsApplied");
		}

		@JavascriptInterface
		public void onReaderInitialized() {
			Log.d(TAG, "onReaderInitialized");
		}
		@JavascriptInterface
		public void onContentLoaded() {
			Log.d(TAG, "onContentLoaded");
		}
		@JavascriptInterface
		public void onMediaOverlayTTSSpeak(String blob) {
			// not implemented
			Log.d(TAG, "onMediaOverlayTTSSpeak");
		}
		@JavascriptInterface
		public void onMediaOverlayTTSStop() {
			// not implemented
			Log.d(TAG, "onMediaOverlayTTSStop");
		}
		@JavascriptInterface
		public void onIsMediaOverlayAvailable(String isMediaOverlayAvailable) {
			Log.d(TAG, "onIsMediaOverlayAvailable:" + isMediaOverlayAvailable);

			mIsMoAvailable = isMediaOverlayAvailable.equals("true");

			if (mActivity != null) {

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mActivity.invalidateOptionsMenu();
						if (mIsMoAvailable) {

							mMediaOverlaySelector.setVisibility(View.VISIBLE);
						} else {
							mMediaOverlaySelector.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				Log.e(TAG, "activity is null on ");
			}
		}
	}
	/**
	 * The chapter href comes from the first open page of mPaginationInfo, not from p, and table
	 * items are read from mToc. The result is the index of the first entry whose content is a
	 * substring of that href, for example "ch3.xhtml" inside "Text/ch3.xhtml". It is 0 when
	 * nothing matches or when an input is null.
	 */
	private int findActiveChapter(Page p, TableOfContents mTOC) {
		int activeChapter = 0;
		if (p == null || mTOC == null || mPaginationInfo == null) {
			return activeChapter;
		}
		String chapterHref = mPackage.getSpineItem(
				mPaginationInfo.getOpenPages().get(0).getIdref()).getHref();
		for (int i = 0; i < mTOC.getLength(); i++) {
			NavigationPoint nvt = (NavigationPoint) mToc.getItem(i);
			if (chapterHref.contains(nvt.getContent())) {
				activeChapter = i;
				break;
			}
		}
		return activeChapter;
	}
	/**
	 * Does nothing until both pagination and the table of contents exist; it then recomputes the
	 * active chapter from the first open page.
	 */
	public void refreshActivChapter() {
		int activeChapter;
		if (mPaginationInfo == null || mToc == null) {
			return;
		}
		activeChapter = findActiveChapter(mPaginationInfo.getOpenPages().get(0), mToc);
		mToc.setActiveChapter(activeChapter);
	}
	private ReadiumJSApi mReadiumJSApi;
	private TextView mPageInfo;
	private TextView mBookTitle;
	private CheckBox dogearButton;
	private CheckBox mMediaOverlaySelector;
	public void setBookmarkForDeliverable(BeanDeliverable beanDeliverable) {
		// The exiting flag must be set before addBookmark, so that the JavaScript callback saves
		// the last read position into this deliverable instead of adding a dogear.
		exiting = true;
		mReadiumJSApi.addBookmark();
		this.beanDeliverable = beanDeliverable;
	}
	public org.readium.sdk.android.Package getmPackage() {
		return this.mPackage;
	}
	/**
	 * Returns the live map, not a copy; the fragment's own additions and removals synchronize on
	 * it.
	 */
	public TreeMap<String, Bookmark> getBookmarks() {
		return bookmarks;
	}
	
}
