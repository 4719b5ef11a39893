package com.mitaria.easypad.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.mitaria.easypad.security.PinCode;

/**
 * Asks for the PIN again once the app's screens have gone out of sight, as when Home is pressed.
 */
public class MemoryBoss implements ComponentCallbacks2 {

	@Override
	public void onTrimMemory(int level) {
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			PinCode.requestPinNextTime();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
}
