/*
 * Carries a single on/off flag for the synthetic spread state, set in the constructor.
 */
package com.meldalio.tolino.android.common.otto;

public class SyntheticSpreadEvent {
	private boolean sytheticSpreadState;

	public SyntheticSpreadEvent(boolean sytheticSpreadState) {
		this.sytheticSpreadState = sytheticSpreadState;
	}

	public boolean getSytheticSpreadState() {
		return sytheticSpreadState;
	}
}
