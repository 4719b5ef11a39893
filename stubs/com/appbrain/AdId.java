/*
 * Stand-in for the AppBrain ad SDK's ad placement ids.
 */
package com.appbrain;

public class AdId {

	public static final AdId LEVEL_COMPLETE = new AdId();

	private AdId() {
	}
}
