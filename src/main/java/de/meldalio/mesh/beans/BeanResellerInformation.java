/*
 * Describes one reseller for display: its id, name, image URL and whether it is connected. The
 * data is kept in m-prefixed fields behind getters and setters named without the prefix.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public class BeanResellerInformation implements Serializable {

	private int     mResellerId;
	private String  mResellerName;
	private String  mResellerImageUrl;
	/**
	 * Defaults to false, so isResellerConnected reports false until setResellerIsConnected(true)
	 * is called.
	 */
	private boolean mResellerIsConnected;

	public int getResellerId() {
		return this.mResellerId;
	}

	public String getResellerImageUrl() {
		return this.mResellerImageUrl;
	}

	public String getResellerName() {
		return this.mResellerName;
	}

	public boolean isResellerConnected() {
		return this.mResellerIsConnected;
	}

	public void setResellerId(final int mResellerId) {
		this.mResellerId = mResellerId;
	}

	public void setResellerImageUrl(final String mResellerImageUrl) {
		this.mResellerImageUrl = mResellerImageUrl;
	}

	public void setResellerIsConnected(final boolean mResellerIsConnected) {
		this.mResellerIsConnected = mResellerIsConnected;
	}

	public void setResellerName(final String mResellerName) {
		this.mResellerName = mResellerName;
	}

}
