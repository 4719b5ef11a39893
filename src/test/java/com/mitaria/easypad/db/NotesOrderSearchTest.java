/*
 * Checks each notes order on DBAdapter's full list and on its search, then what a search matches.
 * Three notes carry distinct titles and two timestamps, and the expected id lists trace the sorts.
 * Newest first sorts the first timestamp down (3000, 2000, 1000 gives 2, 3, 1), and Last update
 * sorts the second one down (6000, 5000, 4000 gives 3, 1, 2). Names ignore case, so alpha, Beta,
 * gamma gives 1, 2, 3, and an unknown order falls back to Newest first.
 */
package com.mitaria.easypad.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.mitaria.easypad.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotesOrderSearchTest extends AppTest {

	private static List<Integer> ids(Cursor c) {
		List<Integer> out = new ArrayList<Integer>();
		while (c.moveToNext()) {
			out.add(c.getInt(c.getColumnIndex("widget_id")));
		}
		c.close();
		return out;
	}

	@Test
	public void eachNotesOrderSortsTheListAndTheSearchAlike() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertNote(1, "milk", 0, 0, 0, "u", "c", 0, 0, 1, "alpha", 1000, 5000);
		db.insertNote(2, "bread", 0, 0, 0, "u", "c", 0, 0, 1, "Beta", 3000, 4000);
		db.insertNote(3, "eggs", 0, 0, 0, "u", "c", 0, 0, 1, "gamma", 2000, 6000);
		String[][] orders = { { "Newest first", "[2, 3, 1]" }, { "Oldest first", "[1, 3, 2]" },
				{ "Last update", "[3, 1, 2]" }, { "By name: A - Z", "[1, 2, 3]" },
				{ "By name: Z - A", "[3, 2, 1]" }, { "unknown", "[2, 3, 1]" } };
		for (String[] o : orders) {
			assertEquals(o[0], o[1], ids(db.getAllNotes(o[0])).toString());
			// A blank search finds every note.
			assertEquals(o[0], o[1], ids(db.searchNotes(o[0], "  ")).toString());
		}
		// Note text or title, any case, the typed text trimmed.
		assertEquals(Arrays.asList(1), ids(db.searchNotes("Oldest first", " MILK ")));
		assertEquals(Arrays.asList(3), ids(db.searchNotes("Oldest first", "gam")));
		// e matches bread and eggs, listed oldest first as 3 then 2.
		assertEquals(Arrays.asList(3, 2), ids(db.searchNotes("Oldest first", "e")));
		db.close();
	}
}
