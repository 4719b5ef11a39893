package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitaria.easypad.db.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps shared by the reminder, widget and new-note tests.
 */
public final class ReminderWidgetSteps {
	/**
	 * Opens the configure screen, ticks a colour and a radio button, touches OK; gives the result.
	 */
	public static Intent configure(Intent start, int colourId, int radioId) {
		QuickNoteWidgetConfigure conf = Robolectric.buildActivity(QuickNoteWidgetConfigure.class, start).setup().get();
		conf.findViewById(colourId).performClick();
		conf.findViewById(radioId).performClick();
		conf.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		return shadowOf(conf).getResultIntent();
	}

	/**
	 * The stored row of a note, or null.
	 */
	public static ContentValues storedNote(int id) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getAllNotes("Newest first");
		ContentValues row = null;
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("widget_id")) == id) {
				row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
			}
		}
		c.close();
		db.close();
		return row;
	}
}
