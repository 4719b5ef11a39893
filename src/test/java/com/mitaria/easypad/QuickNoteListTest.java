/*
 * Exercises the notes list end to end: the order and preview chosen in settings, search, the
 * long-press actions and the delete menu entries. Notes go in through the shared insert helper, or
 * straight through DBAdapter when a test needs titles, timestamps or flags. Reminders are stored
 * as the alarm preference string and scheduled with ReminderActivity. The tests can then check
 * that the shadow AlarmManager and the preferences lose them together with the note. A widget
 * helper creates a home-screen widget through the shadow AppWidgetManager and runs the widget
 * service, so the widget's text can be read back.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.mitaria.easypad.alarm.Alarm;
import com.mitaria.easypad.alarm.ReminderActivity;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.Utils;
import com.mitaria.easypad.widget.QuickNoteWidget;
import com.mitaria.easypad.widget.QuickNoteWidgetMedium;
import com.mitaria.quicknote.domain.NoteInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QuickNoteListTest extends NoteFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheNotesList() {
		insertNote(100000000, "first", 0);
		insertNote(100000001, "second", 0);
		ListView lv = launchList().get().getListView();
		assertEquals(2, lv.getAdapter().getCount());
	}

	/**
	 * Stores an active alarm one hour (3,600,000 ms) ahead under the note's alarm key, schedules
	 * it and returns its trigger time. The second constructor argument is 20 plus the id's last
	 * digit, so note 7 gets 27.
	 */
	private long remind(int noteId) {
		Alarm a = new Alarm(noteId, 20 + noteId % 10);
		a.setDate(System.currentTimeMillis() + 3600000);
		a.setActive(true);
		prefs().edit().putString(Utils.getAlarmPrefId(noteId), a.toString()).commit();
		ReminderActivity.scheduleAlarm(app, a);
		return a.getDate();
	}

	private int scheduledAlarms() {
		// Counts what the shadow AlarmManager still holds, so a deleted reminder must have been
		// cancelled, not only removed from preferences.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	/**
	 * A home-screen widget showing its note, as the widget service draws it.
	 */
	private int widgetNote(String text) {
		// Creating the widget first yields the id the note is stored under. The next service
		// intent the app queued is then run by hand, so the widget's view gets drawn.
		int wid = shadowOf(AppWidgetManager.getInstance(app)).createWidget(QuickNoteWidgetMedium.class, R.layout.main_widget);
		insertNote(wid, text, 1);
		Robolectric.buildService(QuickNoteWidget.QuickNoteWidgetService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return wid;
	}

	private String widgetText(int wid) {
		return text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(wid), R.id.widget_tv_note);
	}

	private static void longPress(QuickNoteList list, int pos, int item) {
		ListView lv = list.getListView();
		// Calls the long-click listener directly, with the row view and pos as both position and
		// id, then picks the dialog entry. The tests use entry 0 to delete, 1 to set a title and 2
		// to share.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, pos), pos, pos);
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void listShowsNotesInTheOrderAndPreviewSetInSettings() {
		prefs().edit().putBoolean("PREF_IS_PRE_VC_16", false).commit();
		ActivityController<QuickNoteList> c = launchList();
		QuickNoteList list = c.get();
		assertEquals(0, rows(list).size());
		// With no notes, the list shows its empty view.
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());

		String longNote = "Remember to bring the tickets, the passports and the charger for the trip";
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertNote(1, longNote, 0, 0, 0, "u1", "c1", 0, 0, 1, "Beta", 1000, 5000);
		db.insertNote(2, "page1@@@@@@@@@EASYPAD@@@@@@@@@page2", 3, 0, 0, "u2", "c2", 1, 1, 1, "alpha", 2000, 3000);
		db.insertNote(3, "third", 0, 0, 0, "u3", "c3", 0, 2, 1, null, 3000, 4000);
		db.close();
		// Only note 2 gets a reminder, so only its row should show an alarm.
		long alarm = remind(2);
		// As the settings screen stores them; the list reads them again on return.
		prefs().edit().putString("pref_notes_order", "Oldest first").putString("pref_notes_preview", "Short")
				.putBoolean("pref_show_creation_time", true).commit();
		// Pausing and resuming makes the list read the stored settings again.
		c.pause().resume();
		idle();

		// Oldest first gives notes 1, 2, 3 by their first timestamps 1000, 2000, 3000. The Short
		// preview cuts the long note to 50 characters plus an ellipsis, and note 2's page marker
		// turns into a dashed line between its pages.
		assertEquals(Arrays.asList(longNote.substring(0, 50) + '\u2026', "page1\n----------\npage2", "third"), rows(list));
		View beta = row(list, 0);
		View alpha = row(list, 1);
		// With creation time switched on, the second bottom line shows the created label and the
		// stored c1 text, next to the Beta title.
		assertEquals("Beta " + app.getString(R.string.created) + " c1", text(beta, R.id.text_top) + " " + text(beta, R.id.text_bottom2));
		assertEquals(Utils.getShortDateTime(alarm), text(alpha, R.id.tv_note_alarm));
		assertEquals(View.VISIBLE, beta.findViewById(R.id.text_bottom2).getVisibility());
		// Note 1's widget mark is invisible, so it keeps its space, while note 2's mark shows.
		assertEquals(View.INVISIBLE, beta.findViewById(R.id.tv_is_widget).getVisibility());
		assertEquals(View.GONE, beta.findViewById(R.id.layout_alarm).getVisibility());
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.tv_is_widget).getVisibility());

		prefs().edit().putString("pref_notes_order", "By name: A - Z").commit();
		c.pause().resume();
		idle();
		// Sorted by name, the untitled note 3 comes before alpha and Beta, so alpha moves to the
		// second row.
		assertEquals("third", rows(list).get(0));
		assertEquals("alpha", text(row(list, 1), R.id.text_top));
	}

	@Test
	public void shortAndLargePreviewsCutOnlyLongerNotes() {
		QuickNoteList list = launchList().get();
		NoteInfo info = new NoteInfo();
		String[][] cases = { { "Short", "50" }, { "Large", "150" } };
		for (String[] cut : cases) {
			// Short cuts at 50 characters and Large at 150.
			list.mPreviewSize = cut[0];
			int max = Integer.parseInt(cut[1]);
			// A string of exactly max x characters must be shown whole.
			info.rawNote = new String(new char[max]).replace('\0', 'x');
			assertEquals(info.rawNote, list.noteInfoToThreeItemElement(info, 1).getTextMiddle());
			info.rawNote += "y";
			// With one character more, the preview keeps max characters and adds an ellipsis,
			// while the full text stays intact.
			assertEquals(info.rawNote.substring(0, max) + '\u2026', list.noteInfoToThreeItemElement(info, 1).getTextMiddle());
			assertEquals(info.rawNote, list.noteInfoToThreeItemElement(info, 1).getTextMiddleFull());
		}
		list.mPreviewSize = "Whole note";
		// Whole note never cuts, even the 151-character note left over from the Large pass.
		assertEquals(info.rawNote, list.noteInfoToThreeItemElement(info, 1).getTextMiddle());
	}

	@Test
	public void searchBoxFiltersTheListAndClearingItShowsAllAgain() {
		insertNote(1, "Buy milk", 0);
		insertNote(2, "Call bob", 0);
		insertNote(3, "eggs", 0);
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Note 3's text lacks milk but its title has it, so the search must match titles too.
		db.updateNoteTag(3, "Milk run");
		db.close();
		ActivityController<QuickNoteList> c = launchList();
		QuickNoteList list = c.get();
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();

		// Submitting lets the search view send its search intent to this singleTop list.
		search.setQuery("milk", false);
		// The query arrives padded with spaces, so it must be trimmed before it can match.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " milk "));
		idle();
		List<String> found = rows(list);
		// Sorted because the test checks only which notes match, not their order.
		Collections.sort(found);
		assertEquals(Arrays.asList("Buy milk", "eggs"), found);

		// Clearing the box, with no search intent sent, brings all three notes back, so the list
		// follows the typed text itself.
		search.setQuery("", false);
		idle();
		assertEquals(3, rows(list).size());
	}

	@Test
	public void longPressTitlesSharesAndDeletesANote() {
		int wid = widgetNote("widget milk");
		insertNote(7, "Call bob", 0);
		// The widget note gets a reminder so the test can show that deleting the note cancels it.
		remind(wid);
		assertEquals("widget milk", widgetText(wid));
		QuickNoteList list = launchList().get();

		// Rows are found by note text, which does not change when a title is set.
		longPress(list, rows(list).indexOf("widget milk"), 1);
		dialogEdit().setText("Shop");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Shop", text(row(list, rows(list).indexOf("widget milk")), R.id.text_top));

		longPress(list, rows(list).indexOf("widget milk"), 2);
		// Sharing sends the title, a blank line, then the note text.
		assertEquals("Shop\n\nwidget milk", sharedText(list));

		longPress(list, rows(list).indexOf("widget milk"), 0);
		// Declining the confirmation keeps both notes.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(list).size());
		longPress(list, rows(list).indexOf("widget milk"), 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Call bob"), rows(list));
		// Deleting removes the row, the alarm preference and the scheduled alarm, and blanks the
		// widget's text.
		assertNull(stored(wid));
		assertNull(prefs().getString(Utils.getAlarmPrefId(wid), null));
		assertEquals(0, scheduledAlarms());
		assertEquals("", widgetText(wid));
	}

	@Test
	public void deleteAllOrAllButWidgetNotesWithTheirAlarms() {
		int wid = widgetNote("on widget");
		insertNote(7, "plain", 0);
		insertNote(8, "other", 0);
		remind(wid);
		remind(7);
		// A backup frequency of 0 counts as the default one
		prefs().edit().putString("backup_freq", "0").commit();
		QuickNoteList list = launchList().get();

		// This entry shows a dialog with the delete help text; afterwards all three notes are
		// still listed.
		shadowOf(list).clickMenuItem(R.id.delete_one);
		assertEquals(app.getString(R.string.help_text_delete), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		shadowOf(list).clickMenuItem(R.id.delete_all);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, rows(list).size());

		shadowOf(list).clickMenuItem(R.id.delete_all_except_widgets);
		// Keeps the widget note and its alarm, while note 7 loses its alarm entry, so one
		// scheduled alarm is left.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("on widget"), rows(list));
		assertNull(prefs().getString(Utils.getAlarmPrefId(7), null));
		assertTrue(prefs().contains(Utils.getAlarmPrefId(wid)));
		assertEquals(1, scheduledAlarms());

		shadowOf(list).clickMenuItem(R.id.delete_all);
		// Deleting everything also drops the widget note's alarm entry and cancels the last alarm.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(list).size());
		assertFalse(prefs().contains(Utils.getAlarmPrefId(wid)));
		assertEquals(0, scheduledAlarms());
	}
}
