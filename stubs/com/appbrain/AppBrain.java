/*
 * Stand-in for the AppBrain ad SDK's entry point. There is no ad network here, so init does nothing.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static void init(Context context) {
	}
}
