/*
 * Stand-in for the in-app billing library's purchase state. There is no store here, so the app is
 * unpaid; only test code may call setPremiumVersion(..., true).
 */
package com.mitaria.billing;

import android.content.Context;

public class PurchaseManager {

	private static boolean sPremium = false;

	public static boolean isPremiumVersion(Context context) {
		return sPremium;
	}

	public static void setPremiumVersion(Context context, boolean premium) {
		sPremium = premium;
	}
}
