package com.mitaria.ads;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.SimpleQuickNoteList;

/**
 * Note list that counts the runs of unpaid users and shows them an interstitial now and then.
 */
public abstract class AdsListActivity extends SimpleQuickNoteList {

	/**
	 * Same cadence as the editor: runs above 10 that are multiples of 5.
	 */
	private static final int NUM_EXECS_FOR_INT = 5;
	private static final int MIN_NUM_EXECS_FOR_INT = 10;

	private static final String ADMOB_INT_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

	/**
	 * This run's count, 0 for paying users.
	 */
	protected int mNumExecs = 0;
	private InterstitialAd mInterstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			mNumExecs = mSharedPrefs.getInt("num_execs", 0) + 1;
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt("num_execs", mNumExecs);
			editor.commit();

			if (mNumExecs > MIN_NUM_EXECS_FOR_INT && (mNumExecs % NUM_EXECS_FOR_INT == 0)) {
				mInterstitial = new InterstitialAd(this);
				mInterstitial.setAdUnitId(ADMOB_INT_ID);
				mInterstitial.loadAd(new AdRequest.Builder().build());
			}
		}
	}

	protected void maybeShowAdmobInterstitial() {
		if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}
}
