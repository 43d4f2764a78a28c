package de.meldalio.tolino.audio.ui.view;

/**
 * Indicator shown alongside a ViewFlow; as a ViewSwitchListener it is also told when the current
 * view changes.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the view flow which hosts this indicator
	 * 
	 * @param view the hosting view flow
	 */
	void setViewFlow(ViewFlow view);
	
	/**
	 * Sets the scroll position of the indicator
	 * 
	 * @param h horizontal scroll position of the ViewFlow
	 * @param v vertical scroll position of the ViewFlow
	 * @param oldh old horizontal scroll position
	 * @param oldv old vertical scroll position
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
