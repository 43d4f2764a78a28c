/*
 * Base fragment for top menus that slide in over the current screen. On its enter animation it
 * captures a bitmap of the screen beneath into the activity's screen_snapshot ImageView, shows it,
 * and makes a click on it press Back. The capture depends on the activity type: PDF sets no new
 * image, Epub uses the activity's own screenshot, EPUB3 renders the WebView into a new bitmap, and
 * any other activity copies the container's drawing cache. On detach, a slide-out animator plays
 * and the fragment removes itself and pops its back-stack entry. withAnimation controls both
 * directions; when it is false there is no enter animator or screenshot, and removal happens at
 * once.
 */
package com.meldalio.tolino.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.commons.ui.SlidingLinearLayout;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.adapter.ViewFlowAdapter;
import com.meldalio.tolino.android.ui.views.TitleFlowIndicator;
import com.meldalio.tolino.android.ui.views.ViewFlow;
import com.meldalio.tolino.reader.activities.EPUB3ViewerActivity;
import com.meldalio.tolino.reader.activities.EpubViewerActivity;
import com.meldalio.tolino.reader.activities.PDFViewerActivity;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;

import java.io.Serializable;
import java.util.List;

public class TopMenuFragment extends Fragment implements Serializable {

	/**
	 * This has to be set before onCreateAnimator and onActivityCreated run to affect them, because
	 * both read it there.
	 */
	protected boolean withAnimation = true;
	private Animator exitAnim;
	private ImageView screenshot;
	
	/**
	 * The screenshot view is looked up again on every transition. Returning null gives no
	 * framework animation, so exit is handled by removeWithAnimation from onDetach.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		screenshot = (ImageView) getActivity().findViewById(R.id.screen_snapshot);
		Animator anim = null;

		if (withAnimation) {
			if (enter) {
				takeScreenshot();
				anim = AnimatorInflater.loadAnimator(getActivity(), R.anim.top_slide_in_animator);
			}
		}
		return anim;
	}
	
	@Override
	public void onDetach() {
		removeWithAnimation();
		super.onDetach();
	}
	
	/**
	 * Hides the snapshot and drops its click handler. Under EpubViewerActivity the image and the
	 * field are kept; under any other activity both are cleared, and takeScreenshot then does
	 * nothing until onCreateAnimator looks the view up again.
	 */
	public void destroyScreenshot() {
		if(screenshot != null) {
			screenshot.setOnClickListener(null);
			screenshot.setVisibility(View.GONE);
			
			if ( ! ( getActivity() instanceof EpubViewerActivity)) {
				screenshot.setImageBitmap(null);
				screenshot = null;
			}
		}
	}
	
	/**
	 * This is a no-op while screenshot is null, for example after destroyScreenshot outside the
	 * Epub viewer.
	 */
	public void takeScreenshot() {
		if(screenshot != null) {
			View v = getActivity().findViewById(R.id.container);
			screenshot.setVisibility(View.VISIBLE);
			
			// Under PDFViewerActivity the snapshot is only made visible and wired up, keeping
			// whatever image it already holds.
			if ( ! ( getActivity() instanceof PDFViewerActivity)) {
				if (getActivity() instanceof EpubViewerActivity) {
					
					if (((EpubViewerActivity) getActivity()).getScreenshot() != null) {
						screenshot.setImageBitmap(((EpubViewerActivity) getActivity()).getScreenshot());
					}
				} else if (getActivity() instanceof EPUB3ViewerActivity) {
					v = getActivity().findViewById(R.id.webview);
					
					WebView webView = (WebView) v;
					// Measuring with UNSPECIFIED specs and laying out to the measured size gives
					// the WebView its unconstrained size, so the bitmap below is created at those
					// dimensions.
					webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
					
					webView.setDrawingCacheEnabled(true);
					webView.buildDrawingCache();
					Bitmap bm = Bitmap.createBitmap(webView.getMeasuredWidth(),
							webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					
					Canvas canvas = new Canvas(bm);
					Paint paint = new Paint();
					int iHeight = bm.getHeight();
					canvas.drawBitmap(bm, 0, iHeight, paint);
					webView.draw(canvas);
					webView.setDrawingCacheEnabled(false);
					
					screenshot.setImageBitmap(bm);
				} else {
					// createBitmap copies the cache so the copy survives disabling the cache
					// below; a null cache leaves the current image unchanged.
					v.setDrawingCacheEnabled(true);
					if (v.getDrawingCache() != null) {
						Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
						screenshot.setImageBitmap(bitmap);
					}
					v.setDrawingCacheEnabled(false);
				}
			}
			
			((SlidingLinearLayout) getFragmentManager().findFragmentById(R.id.top_menu).getView()).setScreenshot(screenshot);
			
			// Back is pressed only while the fragment is attached, added and visible, so a stale
			// snapshot click does nothing.
			screenshot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getActivity() != null && isAdded() && isVisible()) {
						getActivity().onBackPressed();
					}
				}
			});
		}
	}

	/**
	 * The exit animator is loaded once and targets the fragment's root view; it stays null when
	 * animation is off, which makes removeWithAnimation take the immediate path.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (withAnimation) {
			exitAnim = AnimatorInflater.loadAnimator(getActivity(), R.anim.top_slide_out_animator);
			exitAnim.setTarget(getView());
		}
	}

	public void removeWithAnimation() {
		removeWithAnimation(null);
	}

	/**
	 * Returns true when the exit runs animated. An animator that is still running is cancelled and
	 * the fragment removed at once before restarting it. With animation off or no animator, the
	 * fragment is removed immediately and false is returned, and the close event passed in is not
	 * posted on that path.
	 */
	public boolean removeWithAnimation(final TopMenuClosedEvent info) {
		if (withAnimation && exitAnim != null) {
			if (exitAnim.isRunning()) {
				exitAnim.cancel();
				FragmentUtils.removeFragment(getFragmentManager(), this);
			}
			exitAnim.removeAllListeners();
			exitAnim.start();
			// Listeners from earlier calls are removed first, so only this call's listener runs on
			// animation end.
			exitAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// do nothing on start
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					FragmentUtils.removeFragment(getFragmentManager(), TopMenuFragment.this);
					// Only a menu still added pops its entry: once removed, e.g. by Back or an
					// earlier close, a pop would take the screen beneath.
					if (isAdded()) {
						getFragmentManager().popBackStack();
					}
					if (info != null) {
						OttoBusManager.getBus().post(info);
					}

					if (getActivity() != null) {
						destroyScreenshot();
					}
				}
			});
			return true;
		}
		Logger.d("Cannot remove with animation if isWithAnimation() == false");
		FragmentUtils.removeFragment(getFragmentManager(), this);
		return false;
	}

	/**
	 * Needs viewflow inside this fragment's view and viewflowindic in the activity; the one
	 * adapter supplies both the pages and the indicator's titles.
	 */
	protected void initViewFlow(List<ViewFlowItem> viewFlowItems) {
		ViewFlow viewFlow = (ViewFlow) getView().findViewById(R.id.viewflow);
	    ViewFlowAdapter adapter = new ViewFlowAdapter(Globals.getApplicationContext(), viewFlowItems);
	    viewFlow.setAdapter(adapter);

	    TitleFlowIndicator indicator = (TitleFlowIndicator) getActivity().findViewById(R.id.viewflowindic);
	    indicator.setTitleProvider(adapter);
	    viewFlow.setFlowIndicator(indicator);
	}

	public boolean isWithAnimation() {
		return withAnimation;
	}

	public void setWithAnimation(boolean withAnimation) {
		this.withAnimation = withAnimation;
	}
}
