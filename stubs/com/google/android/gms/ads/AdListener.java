/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks an ad view makes. The stand-in views
 * load no ads, so neither is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
