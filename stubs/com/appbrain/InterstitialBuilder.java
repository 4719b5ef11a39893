/*
 * Stand-in for the AppBrain ad SDK's interstitial builder. There is no ad network here, so show
 * shows nothing and says so.
 */
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		return this;
	}

	public boolean show(Context context) {
		return false;
	}
}
