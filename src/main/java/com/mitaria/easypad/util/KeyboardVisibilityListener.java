package com.mitaria.easypad.util;

/* 
 * Class to listen to show keyboard events.
 */
public interface KeyboardVisibilityListener {
    /**
     * Called with true when the keyboard is shown and false when it is hidden.
     */
    void onKeyboardVisibilityChanged(boolean keyboardVisible);
}
