/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). There is no ad
 * network here: no ad ever loads, so the listener it is handed is never called and the banner
 * stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}
}
