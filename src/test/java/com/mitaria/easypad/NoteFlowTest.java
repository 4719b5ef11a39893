/*
 * Helpers that drive the list and editor screens through Robolectric. They build an activity from
 * the intent a caller started, hand its result back, read and tap list rows, press dialog buttons
 * and read a stored note row. The intended cycle is started() on the caller, start() on that
 * intent, then finishTo() with the same intent. start, finishTo and press call idle() after
 * acting, so posted work has run before the caller asserts.
 */
package com.mitaria.easypad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.easypad.db.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for running the list and the editor as a user does.
 */
public abstract class NoteFlowTest extends AppTest {

	/**
	 * Runs the activity through create, start and resume, then drains the work posted while it did
	 * so.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Takes the next intent the caller started for a result. If it started none, this throws a
	 * NullPointerException.
	 */
	static Intent started(Activity caller) {
		return shadowOf(caller).getNextStartedActivityForResult().intent;
	}

	/**
	 * Feeds the callee's result code and data into the caller's onActivityResult for that request.
	 */
	static void finishTo(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}
	/**
	 * Builds a fresh view from the adapter with no recycled view, so rows need not be laid out on
	 * screen to be read.
	 */
	static View row(ListActivity list, int pos) {
		ListView lv = list.getListView();
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The middle text of every row, in adapter order.
	 */
	static List<String> rows(ListActivity list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.text_middle));
		}
		return out;
	}

	/**
	 * Clicks with a freshly built row view, passing pos as both position and id.
	 */
	static void tapRow(ListActivity list, int pos) {
		ListView lv = list.getListView();
		lv.performItemClick(row(list, pos), pos, pos);
	}

	/**
	 * Whichever AlertDialog was shown last.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Walks the tree depth first, each parent before its children, and collects every view of cls.
	 * Callers pick results by index, so this order matters.
	 */
	static <T extends View> List<T> views(View root, Class<T> cls, List<T> out) {
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	static EditText dialogEdit() {
		// The first EditText in the latest dialog.
		return views(dialog().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
	}

	static EditText editor(QuickNote note) {
		return (EditText) note.findViewById(R.id.edit_note);
	}

	/**
	 * Fills a fresh menu through onCreateOptionsMenu and reads the item's visibility. The id must
	 * be in the menu, or findItem gives null.
	 */
	static boolean menuShows(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m.findItem(id).isVisible();
	}

	/**
	 * The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does. The
	 * shared text is read from the inner intent.
	 */
	static String sharedText(Activity a) {
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Stored text, layout, font size, font colour, alignment, page and tag; null for no row.
	 */
	static String[] stored(int id) {
		// Opens its own adapter for each call and closes it after the cursor.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getNote(id);
		String[] out = null;
		// No row for the id leaves out null. Otherwise each column is read as a string in cursor
		// order.
		if (c.moveToFirst()) {
			out = new String[c.getColumnCount()];
			for (int i = 0; i < out.length; i++) {
				out[i] = c.getString(i);
			}
		}
		c.close();
		db.close();
		return out;
	}
}
