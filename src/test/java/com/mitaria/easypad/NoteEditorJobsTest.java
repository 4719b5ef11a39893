/*
 * Runs the note editor through its jobs as a user would: adding notes through the look screen,
 * editing with the unsaved-changes prompt, paging, the editor tools, and sending. Each flow goes
 * from the caller's started intent, to an activity built from it, to the result handed back with
 * finishTo. The calls to started(), start() and finishTo() must therefore follow the order in
 * which the app starts its screens. Pages are stored joined by SEP but shown in the list joined by
 * a dashed line. Stored columns are checked by position.
 */
package com.mitaria.easypad;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NoteEditorJobsTest extends NoteFlowTest {

	/**
	 * Separator between pages in the stored note text. List rows and shared text join pages with a
	 * newline, ten dashes and a newline instead.
	 */
	private static final String SEP = "@@@@@@@@@EASYPAD@@@@@@@@@";

	/**
	 * Finds the row by its middle text, so the text must be unique among the rows.
	 */
	private static QuickNote openRow(QuickNoteList list, String text) {
		tapRow(list, rows(list).indexOf(text));
		return start(QuickNote.class, started(list));
	}

	/**
	 * Accept must both save and finish the editor, so a save that leaves the editor open fails
	 * here.
	 */
	private static void done(QuickNote note) {
		shadowOf(note).clickMenuItem(R.id.accept);
		idle();
		assertTrue(note.isFinishing());
	}

	/**
	 * The action bar title holds the page counter, such as 2/3. It is empty for a new note with a
	 * single page.
	 */
	private static String counter(QuickNote note) {
		return String.valueOf(note.getActionBar().getTitle());
	}

	@Test
	public void addButtonConfiguresANewNoteThatDoneSavesIntoTheList() {
		// The first new note takes id 100000000 and the second 100000001.
		allowWidgetUpdates(100000000, 100000001);
		QuickNoteList list = launchList().get();
		list.findViewById(R.id.button_add_note).performClick();
		Intent cfg = started(list);
		QuickNoteWidgetConfigure conf = start(QuickNoteWidgetConfigure.class, cfg);
		// Ticking yellow after pink unticks pink, so the colour boxes act as a single choice.
		conf.findViewById(R.id.cb_color_pink).performClick();
		conf.findViewById(R.id.cb_color_yellow).performClick();
		assertFalse(((CheckBox) conf.findViewById(R.id.cb_color_pink)).isChecked());
		conf.findViewById(R.id.radio_text_large).performClick();
		conf.findViewById(R.id.radio_text_left).performClick();
		// Saving this look as the default is what lets the next new note skip the configure
		// screen.
		conf.findViewById(R.id.cb_set_as_default).performClick();
		conf.findViewById(R.id.button_ok).performClick();
		finishTo(list, cfg, conf);
		Intent ed = started(list);
		assertEquals(100000000, ed.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		QuickNote note = start(QuickNote.class, ed);
		editor(note).setText("Buy milk");
		done(note);
		finishTo(list, ed, note);
		assertEquals(Arrays.asList("Buy milk"), rows(list));

		// The saved default skips the screen for the next note.
		list.findViewById(R.id.button_add_note).performClick();
		cfg = started(list);
		conf = start(QuickNoteWidgetConfigure.class, cfg);
		// With a saved default the configure screen finishes at once. Its result must still be
		// handed back, or the list never starts the editor.
		assertTrue(conf.isFinishing());
		finishTo(list, cfg, conf);
		ed = started(list);
		note = start(QuickNote.class, ed);
		editor(note).setText("Call bob");
		done(note);
		finishTo(list, ed, note);
		List<String> shown = rows(list);
		Collections.sort(shown);
		assertEquals(Arrays.asList("Buy milk", "Call bob"), shown);
		// yellow 5 + large 2*72 + left 1*24; font size 2, alignment 1
		String[] second = stored(100000001);
		// Columns 0, 1, 2 and 4 of stored() are text, layout, font size and alignment. Column 3,
		// the font colour, is left out.
		assertEquals("Call bob 173 2 1", second[0] + " " + second[1] + " " + second[2] + " " + second[4]);
	}

	@Test
	public void tappingARowEditsItAndBackAsksBeforeDroppingChanges() {
		allowWidgetUpdates(7);
		insertNote(7, "Buy milk", 0);
		QuickNoteList list = launchList().get();
		tapRow(list, 0);
		Intent ed = started(list);
		QuickNote note = start(QuickNote.class, ed);
		assertEquals("Buy milk", editor(note).getText().toString());
		editor(note).setText("Buy milk and eggs");
		// Back with changed text shows the unsaved_changes prompt instead of leaving.
		note.onBackPressed();
		assertEquals(note.getString(R.string.unsaved_changes), shadowOf(dialog()).getMessage());
		// The negative button keeps the editor open with the edit in place, and accept then saves
		// it.
		press(BUTTON_NEGATIVE);
		assertFalse(note.isFinishing());
		done(note);
		finishTo(list, ed, note);
		assertEquals(Arrays.asList("Buy milk and eggs"), rows(list));

		tapRow(list, 0);
		ed = started(list);
		note = start(QuickNote.class, ed);
		editor(note).setText("oops");
		note.onBackPressed();
		// The positive button drops the edit and leaves, so the stored row and the list still hold
		// the earlier save.
		press(BUTTON_POSITIVE);
		assertTrue(note.isFinishing());
		finishTo(list, ed, note);
		assertEquals("Buy milk and eggs", stored(7)[0]);
		assertEquals(Arrays.asList("Buy milk and eggs"), rows(list));
	}

	@Test
	public void pagesAreAddedBrowsedDeletedAndStoredJoined() {
		allowWidgetUpdates(5);
		insertNote(5, "one" + SEP + "two", 0);
		// The list row shows the two stored pages joined by a dashed line.
		QuickNote note = openRow(launchList().get(), "one\n----------\ntwo");
		EditText et = editor(note);
		assertEquals("one 1/2", et.getText() + " " + counter(note));
		// On the first page the previous button is hidden, and on the last page the next button is
		// hidden.
		assertEquals(View.INVISIBLE, note.findViewById(R.id.button_prev).getVisibility());
		assertTrue(menuShows(note, R.id.delete_note_page));
		note.findViewById(R.id.button_next).performClick();
		assertEquals("two 2/2", et.getText() + " " + counter(note));
		assertEquals(View.INVISIBLE, note.findViewById(R.id.button_next).getVisibility());
		et.setText("two edited");
		// Adding a page keeps the edit to page two, appends an empty third page and moves to it.
		shadowOf(note).clickMenuItem(R.id.add_note_page);
		assertEquals(" 3/3", et.getText() + " " + counter(note));
		et.setText("three");
		note.findViewById(R.id.button_prev).performClick();
		assertEquals("two edited 2/3", et.getText() + " " + counter(note));
		// Deleting page two after confirming leaves pages one and three and shows page one. The
		// stored value proves that page three kept its unsaved text.
		shadowOf(note).clickMenuItem(R.id.delete_note_page);
		press(BUTTON_POSITIVE);
		assertEquals("one 1/2", et.getText() + " " + counter(note));
		done(note);
		assertEquals("one" + SEP + "three", stored(5)[0]);
	}

	@Test
	public void blankPagesAreStoredAsASpaceAndABlankNoteCountsAsUnchanged() {
		// Id 9 has no stored row, so the editor opens a blank note.
		Intent fresh = new Intent(RuntimeEnvironment.getApplication(), QuickNote.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9).putExtra("EXTRA_IS_WIDGET", 0)
				.putExtra("EXTRA_EDIT_FROM_LIST", true);
		allowWidgetUpdates(9);
		QuickNote note = start(QuickNote.class, fresh);
		// A blank note with one page offers no page deletion and shows no counter.
		assertFalse(menuShows(note, R.id.delete_note_page));
		assertEquals("", counter(note));
		// Back on an untouched blank note leaves at once and stores nothing.
		note.onBackPressed();
		assertTrue(note.isFinishing());
		assertNull(stored(9));

		note = start(QuickNote.class, fresh);
		shadowOf(note).clickMenuItem(R.id.add_note_page);
		assertTrue(menuShows(note, R.id.delete_note_page));
		done(note);
		// Each blank page is stored as a single space, so two blank pages become a space, SEP and
		// a space.
		assertEquals(" " + SEP + " ", stored(9)[0]);
		note = start(QuickNote.class, fresh);
		// It reopens on the page it was left on.
		assertEquals("2/2", counter(note));
		// Reopened with nothing changed, back still leaves at once.
		note.onBackPressed();
		assertTrue(note.isFinishing());
	}

	@Test
	public void editorToolsChangeTextColourLookAndTitle() {
		allowWidgetUpdates(5);
		insertNote(5, "Buy milk", 0);
		insertNote(6, "Call bob", 0);
		QuickNote note = openRow(launchList().get(), "Buy milk");
		EditText et = editor(note);
		// Clear asks first, and the positive button empties the text.
		shadowOf(note).clickMenuItem(R.id.clear);
		press(BUTTON_POSITIVE);
		assertEquals("", et.getText().toString());

		et.setText("hello world");
		// Cutting characters 0 to 6 ("hello "), moving the cursor to the end and pasting turns
		// "hello world" into "worldhello ".
		et.setSelection(0, 6);
		shadowOf(note).clickMenuItem(R.id.cut);
		et.setSelection(et.length());
		shadowOf(note).clickMenuItem(R.id.paste);
		assertEquals("worldhello ", et.getText().toString());
		// With only a cursor placed, copy takes the whole text.
		shadowOf(note).clickMenuItem(R.id.copy);
		ClipboardManager clip = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("worldhello ", clip.getPrimaryClip().getItemAt(0).getText().toString());

		shadowOf(note).clickMenuItem(R.id.font_color);
		// The second SeekBar found in the dialog's view tree is set to 200. Starting from black,
		// this gives rgb(200, 0, 0).
		views(dialog().getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>()).get(1).setProgress(200);
		press(BUTTON_POSITIVE);
		assertEquals(Color.rgb(200, 0, 0), et.getCurrentTextColor());

		// Fill opens a note picker. Tapping a row finishes the picker, and its text replaces the
		// editor's once the result is handed back.
		shadowOf(note).clickMenuItem(R.id.fill_with_existing_note);
		Intent fill = started(note);
		SimpleQuickNoteList pick = start(SimpleQuickNoteList.class, fill);
		tapRow(pick, rows(pick).indexOf("Call bob"));
		assertTrue(pick.isFinishing());
		finishTo(note, fill, pick);
		assertEquals("Call bob", et.getText().toString());

		// A saved default does not skip the screen when this note is configured.
		prefs().edit().putBoolean("default_note_config", true).commit();
		// Unlike a new note, configuring this note opens the screen even though a default is
		// saved.
		shadowOf(note).clickMenuItem(R.id.config_note);
		Intent cfg = started(note);
		QuickNoteWidgetConfigure conf = start(QuickNoteWidgetConfigure.class, cfg);
		assertFalse(conf.isFinishing());
		conf.findViewById(R.id.cb_color_pink).performClick();
		conf.findViewById(R.id.radio_text_right).performClick();
		conf.findViewById(R.id.button_ok).performClick();
		finishTo(note, cfg, conf);

		// The tag typed in the dialog is stored in the last column.
		shadowOf(note).clickMenuItem(R.id.tag_note);
		dialogEdit().setText("Groceries");
		press(BUTTON_POSITIVE);
		done(note);
		// In order: text, layout 50, font size, font colour, alignment 2, page 1 and tag.
		String[] s = stored(5);
		// pink 2 + right 2*24
		assertEquals(Arrays.asList("Call bob", "50", "0", String.valueOf(Color.rgb(200, 0, 0)), "2", "1", "Groceries"),
				Arrays.asList(s));
	}

	@Test
	public void sendSharesThisPageOrAllPagesAsTyped() {
		allowWidgetUpdates(5);
		insertNote(5, "solo", 0);
		QuickNote note = openRow(launchList().get(), "solo");
		// A one-page note is shared directly, without a choice.
		shadowOf(note).clickMenuItem(R.id.send);
		assertEquals("solo", sharedText(note));
		shadowOf(note).clickMenuItem(R.id.add_note_page);
		editor(note).setText("typed");
		shadowOf(note).clickMenuItem(R.id.send);
		// With two pages, send asks first. Item 0 shares the page in view, and item 1 shares all
		// pages joined by the dashed line, using the typed text even though it is not saved.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("typed", sharedText(note));
		shadowOf(note).clickMenuItem(R.id.send);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("solo\n----------\ntyped", sharedText(note));
		// Sending leaves the editor's text as it was.
		assertEquals("typed", editor(note).getText().toString());
	}
}
