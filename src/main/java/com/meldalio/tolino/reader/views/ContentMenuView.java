/*
 * A sliding side menu that inflates its own layout, fills a swipeable flow with three pages
 * (dog-ears, table of contents and markers) and titles them through an indicator, then slides
 * itself in and out with two loaded animators. The animators drive visibility: the slide-in's
 * start listener makes the view visible and the slide-out's end listener sets it to GONE. Callers
 * therefore show and hide the menu through showAnimation and removeWithAnimation rather than
 * through setVisibility.
 */
package com.meldalio.tolino.reader.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.commons.ui.SlidingLinearLayout;
import com.meldalio.tolino.android.ui.adapter.ViewFlowAdapter;
import com.meldalio.tolino.android.ui.views.TitleFlowIndicator;
import com.meldalio.tolino.android.ui.views.ViewFlow;

import de.meldalio.epub.R;

import java.util.ArrayList;
import java.util.List;

public class ContentMenuView extends SlidingLinearLayout {

	private Context context;

	private ViewFlow viewFlow;

	private Animator anim;
	
	private Animator exitAnim;

	public ContentMenuView(Context context) {
		super(context);
		this.context = context;

		init();
	}

	public ContentMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		init();
	}

	private void init() {
		// inflate fragment
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view is what lets initViewFlow find the flow and
		// the indicator by id, so inflation has to come first.
		inflater.inflate(R.layout.viewer_content_menu_fragment, this, true);
		
		initViewFlow();
		
		// set slide in and slide out animations to content menu view
		anim  = AnimatorInflater.loadAnimator(context, R.anim.right_slide_in);
		anim.setTarget(this);
		anim.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// show the content menu
				ContentMenuView.this.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		
		exitAnim  = AnimatorInflater.loadAnimator(context, R.anim.right_slide_out);
		exitAnim.setTarget(this);
		exitAnim.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				ContentMenuView.this.setVisibility(View.GONE);
			}
		});
	}
	
	public void showAnimation() {
		clearAnimation();
		// Cancelling a running slide-out fires its end listener, which sets GONE; doing this
		// before start lets the slide-in's start listener make the view visible again afterwards.
		exitAnim.cancel();
		anim.start();
	}
	
	protected void initViewFlow() {
		ApplicationPreferencesManager.getInstance().getPrefReaderMode();
		List<ViewFlowItem> viewFlowItems = new ArrayList<ViewFlowItem>();

		viewFlowItems.add(new ViewFlowItem(context.getString(R.string.viewer_main_menu_button_dogears), R.layout.viewer_content_dogear_list));
		viewFlowItems.add(new ViewFlowItem(context.getString(R.string.viewer_main_menu_button_toc), R.layout.viewer_content_toc_list));
		viewFlowItems.add(new ViewFlowItem(context.getString(R.string.viewer_main_menu_button_marker), R.layout.viewer_content_marker_list));
		
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        ViewFlowAdapter adapter = new ViewFlowAdapter(context, viewFlowItems);
        
        TitleFlowIndicator indicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);
        indicator.setTitleProvider(adapter);
        viewFlow.setFlowIndicator(indicator);
        // The adapter also serves as the indicator's title source; the second argument 1 matches
        // the list position of the table-of-contents entry.
        viewFlow.setAdapter(adapter, 1);
	}
	
	public void removeWithAnimation() {
		// Starting only when idle keeps a repeated call from restarting a slide-out midway.
		if (!exitAnim.isRunning()) {
			exitAnim.start();
		}
	}

	public ViewFlow getViewFlow() {
		return viewFlow;
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
	}
}
