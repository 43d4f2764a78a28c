package com.meldalio.commons.interfaces;

/* Remote Controller method result callback. Calls onCallFinished on success and onCallFailed on failure.*/
public interface BusinessBaseListener<ResultType> {

	/**
	 * 
	 * @param result can be null 
	 */
	public void onCallFinished(ResultType result);
	/**
	 * The failure arrives as a Throwable, so checked and unchecked errors alike.
	 */
	public void onCallFailed(Throwable e);
	
}
