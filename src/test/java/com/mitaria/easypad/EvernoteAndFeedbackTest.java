/*
 * Checks sending a note to another app through EvernoteUtil's create-note action, and the feedback
 * and more-apps menu entries on both the list and the editor. Notes are inserted directly, the
 * list is launched, and rows are opened with openRow. The intents each menu item starts are then
 * read from the Robolectric shadows.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.EvernoteUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class EvernoteAndFeedbackTest extends LockedAppTest {

	/**
	 * The text is typed before the menu click, so the intent carries what is on screen. The result
	 * is null when nothing was started.
	 */
	private static Intent saveInEvernote(QuickNote note, String typed) {
		((EditText) note.findViewById(R.id.edit_note)).setText(typed);
		shadowOf(note).clickMenuItem(R.id.save_in_evernote);
		return shadowOf(note).getNextStartedActivity();
	}

	@Test
	public void evernoteGetsTheTitleAndTheTextOnScreen() {
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), true);
		insertNote(100000000, "milk", 0);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.updateNoteTag(100000000, "Shopping");
		db.close();
		prefs().edit().putInt("noteId", 100000001).commit();
		QuickNoteList list = launchList().get();
		Intent sent = saveInEvernote(openRow(list, 0).get(), "milk, eggs");
		assertEquals(EvernoteUtil.ACTION_CREATE_NEW_NOTE, sent.getAction());
		// The title is the note's tag, set through updateNoteTag.
		assertEquals("Shopping", sent.getStringExtra(Intent.EXTRA_TITLE));
		// The text is what was typed, "milk, eggs", not the stored "milk".
		assertEquals("milk, eggs", sent.getStringExtra(Intent.EXTRA_TEXT));

		// A new note, not saved yet: what is typed goes too.
		list.findViewById(R.id.button_add_note).performClick();
		ShadowActivity.IntentForResult cfg = shadowOf(list).getNextStartedActivityForResult();
		// Adding a note goes through the widget configure screen; once its result reaches the
		// list, the list starts the editor.
		Activity configure = Robolectric.buildActivity(QuickNoteWidgetConfigure.class, cfg.intent).setup().get();
		configure.findViewById(R.id.button_ok).performClick();
		shadowOf(list).receiveResult(cfg.intent, Activity.RESULT_OK, shadowOf(configure).getResultIntent());
		QuickNote fresh = Robolectric.buildActivity(QuickNote.class, shadowOf(list).getNextStartedActivity()).setup().get();
		idle();
		sent = saveInEvernote(fresh, "call Ann");
		// A note that has not been saved yet has no tag, so the title is empty.
		assertEquals("", sent.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("call Ann", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutEvernoteInstalledTheEditorStaysOpen() {
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), true);
		insertNote(100000000, "milk", 0);
		// With checkActivities on, starting an intent that no activity handles throws
		// ActivityNotFoundException. EvernoteUtil catches it, so no intent is recorded and the
		// editor stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		QuickNote note = openRow(launchList().get(), 0).get();
		assertNull(saveInEvernote(note, "milk"));
		assertFalse(note.isFinishing());
	}

	@Test
	public void feedbackAsksBeforeTheEmailAndMoreAppsOpensTheMarket() {
		insertNote(100000000, "first", 0);
		QuickNoteList list = launchList().get();
		shadowOf(list).clickMenuItem(R.id.feedback);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send us your feedback by email?", shadowOf(ask).getMessage().toString());
		// The negative button starts no e-mail intent.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(list).getNextStartedActivity());

		QuickNote note = openRow(list, 0).get();
		shadowOf(note).clickMenuItem(R.id.feedback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts a chooser that wraps the send intent.
		Intent email = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"feedback@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Easypad feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

		// More apps starts a view intent for the store search from both screens.
		for (Activity a : new Activity[] {list, note}) {
			shadowOf(a).clickMenuItem(R.id.more_apps);
			Intent market = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://search?q=pub:Mitaria", market.getDataString());
		}
	}
}
