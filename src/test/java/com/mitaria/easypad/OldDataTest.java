/*
 * Checks that notes left in a version-1 database survive the app's upgrade and that their text
 * timestamps become numeric ones. database() writes rows straight into easypad.db before the app
 * opens it. The tests then launch the list and read the _ts columns back with raw SQL. Times are
 * compared within 60000 ms, a time that cannot be read is expected to become the current time, and
 * the conversion must run only once.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitaria.easypad.util.ThreeItemElement;
import com.mitaria.easypad.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OldDataTest extends LockedAppTest {

	/**
	 * Epoch milliseconds that fall in the years named. The tests rely on their order.
	 */
	private static final long Y2011 = 1300000000000L;
	private static final long Y2012 = 1350000000000L;
	private static final long Y2014 = 1400000000000L;

	/**
	 * Opens the app's database as it is on disk; a version-1 one is made when rows are given.
	 */
	private static SQLiteDatabase database(Object[]... rows) {
		// Makes the databases directory first so openOrCreateDatabase has somewhere to create the
		// file.
		Context ctx = RuntimeEnvironment.getApplication();
		File file = ctx.getDatabasePath("easypad.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Without rows, this only opens the existing file, to read back what the app stored.
		if (rows.length > 0) {
			db.execSQL("CREATE TABLE notes (widget_id INTEGER PRIMARY KEY, note TEXT DEFAULT '',"
					+ " note_color INTEGER DEFAULT 0, font_size INTEGER DEFAULT 1,"
					+ " font_color INTEGER DEFAULT -16777216, creation_time TEXT, last_update TEXT,"
					+ " is_widget INTEGER DEFAULT 1, text_align INTEGER DEFAULT 0,"
					+ " current_page INTEGER DEFAULT 1, note_tag TEXT DEFAULT '')");
			for (Object[] row : rows) {
				// Each row gives id, text, creation time and last-update time as text, and
				// is_widget is fixed at 0.
				db.execSQL("INSERT INTO notes (widget_id, note, creation_time, last_update, is_widget)"
						+ " VALUES (?, ?, ?, ?, 0)", row);
			}
			// Marked as version 1. The first test checks that the app leaves it at version 2.
			db.setVersion(1);
		}
		return db;
	}

	/**
	 * Launches a list and reads each row's full middle text from the adapter, in display order.
	 */
	private static List<String> listed() {
		QuickNoteList list = launchList().get();
		List<String> notes = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			notes.add(((ThreeItemElement) list.getListAdapter().getItem(i)).getTextMiddleFull());
		}
		return notes;
	}

	/**
	 * Reads one numeric column of one note. The cursor is read without checking moveToFirst, so
	 * the id must have a row.
	 */
	private static long stored(String column, int id) {
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery("SELECT " + column + " FROM notes WHERE widget_id = ?", new String[] {String.valueOf(id)});
		c.moveToFirst();
		long value = c.getLong(0);
		c.close();
		db.close();
		return value;
	}

	@Test
	public void versionOneNotesAreKeptAndListedNewestFirst() {
		String old = Utils.getLongDateTime(Y2011);
		String newer = Utils.getLongDateTime(Y2014);
		// Closed before the app opens the same file.
		database(new Object[] {1, "old note", old, old}, new Object[] {2, "newer note", newer, newer}).close();
		List<String> first = listed();
		// The first load is sorted, so only the set of notes is checked. The second load, made
		// once the times are stored, must already be newest first.
		Collections.sort(first);
		assertEquals(Arrays.asList("newer note", "old note"), first);
		SQLiteDatabase db = database();
		assertEquals(2, db.getVersion());
		db.close();
		assertEquals(Y2014, stored("creation_time_ts", 2), 60000);
		assertEquals(Arrays.asList("newer note", "old note"), listed());
	}

	@Test
	public void oldTimestampsAreConvertedOnlyOnTheFirstLoadUnreadableOnesToNow() {
		String old = Utils.getLongDateTime(Y2011);
		database(new Object[] {1, "old note", old, "last week"},
				new Object[] {2, "mid note", Utils.getLongDateTime(Y2012), old}).close();
		// The flag is not yet written before the first launch, so its default of true is read.
		assertTrue(prefs().getBoolean("PREF_IS_PRE_VC_16", true));
		long before = System.currentTimeMillis();
		ActivityController<QuickNoteList> list = launchList();
		assertFalse(prefs().getBoolean("PREF_IS_PRE_VC_16", true));
		assertEquals(Y2011, stored("last_update_ts", 2), 60000);
		// Note 1's unreadable "last week" becomes a time no earlier than the launch.
		assertTrue(stored("last_update_ts", 1) >= before);

		SQLiteDatabase db = database();
		// The text date is changed afterwards to show whether a later load converts again. The
		// stored number must stay the 2011 value.
		db.execSQL("UPDATE notes SET creation_time = ? WHERE widget_id = 1", new Object[] {Utils.getLongDateTime(Y2014)});
		db.close();
		// A later load of the same list (here a search) reads the stored times too.
		list.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "note"));
		idle();
		assertEquals(Y2011, stored("creation_time_ts", 1), 60000);
		// Mid note, created in 2012, now lists before old note, whose stored creation number stays
		// 2011 although its text says 2014.
		assertEquals(Arrays.asList("mid note", "old note"), listed());
	}
}
