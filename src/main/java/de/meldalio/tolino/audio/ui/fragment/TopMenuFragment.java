package de.meldalio.tolino.audio.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.commons.ui.SlidingLinearLayout;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.adapter.ViewFlowAdapter;
import de.meldalio.tolino.audio.ui.view.TitleFlowIndicator;
import de.meldalio.tolino.audio.ui.view.ViewFlow;

import java.io.Serializable;
import java.util.List;

/**
 * Base top menu. It slides in over a screenshot of the activity container and slides out on
 * removal.
 */
public class TopMenuFragment extends Fragment implements Serializable
{

	protected boolean		withAnimation	= true;

	private ImageView		screenshot;
	private Animator		exitAnim;

	/**
	 * Constructor
	 */
	public TopMenuFragment()
	{}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		// Looked up on each animator creation. Without that view, screenshot stays null and
		// take/destroy do nothing.
		screenshot = (ImageView) getActivity().findViewById(R.id.screen_snapshot);
		Animator anim = null;
		// Only entering is animated here. A null return leaves the exit to removeWithAnimation.
		if (withAnimation && enter) {
			takeScreenshot();
			anim = AnimatorInflater.loadAnimator(getActivity(), R.anim.top_slide_in_animator);
		}
		return anim;
	}

	/**
	 * Destroys the screen shot
	 */
	public void destroyScreenshot()
	{
		if (screenshot != null) {
			screenshot.setOnClickListener(null);
			screenshot.setVisibility(View.GONE);
			// Dropping the bitmap releases the captured image from the view.
			screenshot.setImageBitmap(null);
		}
	}

	/**
	 * Takes a screen shot of the activity
	 */
	public void takeScreenshot()
	{
		if (screenshot != null) {
			View containerView = getActivity().findViewById(R.id.container);
			screenshot.setVisibility(View.VISIBLE);
			// The drawing cache is enabled only for the capture. If no cache is built, the view is
			// shown with its previous image.
			containerView.setDrawingCacheEnabled(true);
			if (containerView.getDrawingCache() != null) {
				Bitmap bitmap = Bitmap.createBitmap(containerView.getDrawingCache());
				screenshot.setImageBitmap(bitmap);
			}
			containerView.setDrawingCacheEnabled(false);
			((SlidingLinearLayout) getFragmentManager().findFragmentById(R.id.top_menu).getView()).setScreenshot(screenshot);
			// Tapping the screenshot acts like Back. The null check covers a click arriving after
			// detach.
			screenshot.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (getActivity() != null )
					{
						getActivity().onBackPressed();
					}
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// exitAnim exists only if withAnimation was true at this point. Otherwise
		// removeWithAnimation removes the fragment immediately.
		if (withAnimation) {
			exitAnim = AnimatorInflater.loadAnimator(getActivity(),
					R.anim.top_slide_out_animator);
			exitAnim.setTarget(getView());
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Detaching also starts the exit path, with no event to post.
		removeWithAnimation();
	}

	/**
	 * Removes the top menu with animation
	 */
	public void removeWithAnimation()
	{
		removeWithAnimation(null);
	}

	/**
	 * Removes the top menu with animation. When the animation has ended, the
	 * info parameter is posted to the otto bus.
	 * 
	 * @param info
	 *            an info object
	 * @return true, if the animation was started, otherwise false
	 */
	public boolean removeWithAnimation(final TopMenuClosedEvent info)
	{
		if (withAnimation && exitAnim != null) {
			// If an exit is still running, it is cancelled and the fragment removed at once before
			// the animation restarts.
			if (exitAnim.isRunning()) {
				exitAnim.cancel();
				FragmentUtils.removeFragment(getFragmentManager(), this);
			}
			exitAnim.removeAllListeners();
			exitAnim.start();
			// Listeners from earlier calls are removed first, so only this call's listener runs on
			// animation end.
			exitAnim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{ /* unused */}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					FragmentUtils.removeFragment(getFragmentManager(), TopMenuFragment.this);
					// Only a menu still added pops its entry: once removed, e.g. by Back or an
					// earlier close, a pop would take the screen beneath.
					if (isAdded()) {
						getFragmentManager().popBackStack();
					}
					// The event is posted only after the animation ends. A null info posts
					// nothing.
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
		// On this path removal is immediate and info is never posted.
		Logger.d("Cannot remove with animation if isWithAnimation() == false");
		FragmentUtils.removeFragment(getFragmentManager(), this);
		return false;
	}

	/**
	 * Initializes the view flow with the content to be shown
	 * 
	 * @param viewFlowItems
	 *            list of {@link ViewFlowItem} objects to initialize with
	 */
	protected void initViewFlow(List<ViewFlowItem> viewFlowItems)
	{
		// The flow comes from this fragment's view, but the indicator comes from the activity's
		// layout.
		ViewFlow flow = (ViewFlow) getView().findViewById(R.id.viewflow);
		ViewFlowAdapter adapter = new ViewFlowAdapter(Globals.getApplicationContext(),
				viewFlowItems);
		flow.setAdapter(adapter);
		TitleFlowIndicator indicator = (TitleFlowIndicator) getActivity().findViewById(R.id.viewflowindic);
		indicator.setTitleProvider(adapter);
		flow.setFlowIndicator(indicator);
	}

	public boolean isWithAnimation()
	{
		return withAnimation;
	}

	public void setWithAnimation(boolean withAnimation)
	{
		this.withAnimation = withAnimation;
	}

}
