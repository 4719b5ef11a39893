package com.mitaria.easypad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.mitaria.easypad.widget.QuickNoteWidgetUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs of the app as a user makes them: the launcher, a row tapped, the PIN dialog, Home.
 */
public abstract class LockedAppTest extends AppTest {

	/**
	 * Taps a row of the list and opens the editor with the intent the list sends.
	 */
	protected static ActivityController<QuickNote> openRow(QuickNoteList list, int pos) {
		ListView lv = list.getListView();
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		ActivityController<QuickNote> note = Robolectric.buildActivity(QuickNote.class,
				shadowOf(list).getNextStartedActivity()).setup();
		idle();
		return note;
	}

	/**
	 * Taps a home-screen widget of the note and opens the editor with the intent it sends.
	 */
	protected static ActivityController<QuickNote> openFromWidget(int id) {
		Application app = RuntimeEnvironment.getApplication();
		QuickNoteWidgetUtil.getWidgetRemoteViews(app, id, 0, 0, 0, Color.BLACK, 1, "")
				.apply(app, null).findViewById(R.id.widget_tv_note).performClick();
		ActivityController<QuickNote> note = Robolectric.buildActivity(QuickNote.class,
				shadowOf(app).getNextStartedActivity()).setup();
		idle();
		return note;
	}

	/**
	 * The PIN dialog on screen, or null.
	 */
	protected static AlertDialog pinDialog() {
		AlertDialog pin = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && "Locked".equals(String.valueOf(shadowOf(d).getTitle()))) {
				pin = (AlertDialog) d;
			}
		}
		return pin;
	}

	/**
	 * Types a PIN and presses OK; returns the hint the dialog showed.
	 */
	protected static String enterPin(String pin) {
		AlertDialog d = pinDialog();
		EditText input = (EditText) shadowOf(d).getView();
		String hint = input.getHint().toString();
		input.setText(pin);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return hint;
	}

	/**
	 * Home: the top screen goes to the background and Android tells the app and each of its
	 * screens that its UI is hidden (on this SDK a screen's own callbacks get it).
	 */
	protected static void pressHome(ActivityController<? extends Activity> top, Activity... behind) {
		top.pause().stop();
		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		top.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		for (Activity a : behind) {
			a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		}
	}
}
