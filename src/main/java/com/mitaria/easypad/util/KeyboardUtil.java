package com.mitaria.easypad.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the visible height of the content view.
 */
public class KeyboardUtil {

	/**
	 * A view that loses more than this share of its height is taken to be under the keyboard.
	 */
	private static final double KEYBOARD_MIN_HEIGHT_PC = 0.15;

	public static void setKeyboardVisibilityListener(final Activity act, final KeyboardVisibilityListener listener) {
		final View content = act.findViewById(android.R.id.content);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean mWasVisible = false;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				content.getWindowVisibleDisplayFrame(r);
				int screenHeight = content.getRootView().getHeight();
				boolean isVisible = screenHeight - r.bottom > screenHeight * KEYBOARD_MIN_HEIGHT_PC;
				if (isVisible != mWasVisible) {
					mWasVisible = isVisible;
					listener.onKeyboardVisibilityChanged(isVisible);
				}
			}
		});
	}
}
