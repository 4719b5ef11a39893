/*
 * Builds an intent with the create-note action, puts the title and the text in the standard title
 * and text extras, and starts it from the given activity; when no activity handles it, the stack
 * trace is printed and nothing else happens.
 */
package com.mitaria.easypad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Hands a note to the Evernote app through its create-note intent.
 */
public class EvernoteUtil {

	public static final String ACTION_CREATE_NEW_NOTE = "com.evernote.action.CREATE_NEW_NOTE";

	public static void newNoteWithContent(Activity act, String title, String text) {
		Intent intent = new Intent(ACTION_CREATE_NEW_NOTE);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
