/*
 * Tests note creation from outside the list: text shared by another app, a look screen that is
 * cancelled, and the ongoing notifications that the settings, editor and reminder screens switch
 * on and off. Each creation test follows NewQuickNote's two requests in order. It feeds back the
 * look chosen in QuickNoteWidgetConfigure, then runs the editor NewQuickNote asks for next, then
 * returns the editor's result so NewQuickNote can finish. Notifications are read from one shadowed
 * NotificationManager, so a test sees what every screen it built has posted.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.mitaria.easypad.alarm.ReminderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNotificationManager;

public class NewNoteFromOutsideTest extends AppTest {

	/**
	 * Intents sent through a PendingIntent land in this application's shadow, which is where the
	 * settings test picks up the NewQuickNote it then builds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * In the settings test, id 1 carries the intent that opens the list and id 2 the intent that
	 * starts a new note.
	 */
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void sharedTextBecomesANewNote() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from the browser");
		// Resolves ACTION_SEND with text/plain against the manifest. If no activity accepts shared
		// text, resolveActivity gives null and the test stops here.
		send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		// NewQuickNote first asks for a look. The configure result is faked with pink and left
		// alignment chosen.
		NewQuickNote newNote = Robolectric.buildActivity(NewQuickNote.class, send).setup().get();
		IntentForResult cfg = shadowOf(newNote).getNextStartedActivityForResult();
		Intent look = ReminderWidgetSteps.configure(cfg.intent, R.id.cb_color_pink, R.id.radio_text_left);
		shadowOf(newNote).receiveResult(cfg.intent, Activity.RESULT_OK, look);

		// The editor is requested only after the look result arrives, and its intent carries the
		// new note's id.
		IntentForResult edit = shadowOf(newNote).getNextStartedActivityForResult();
		// The new note takes id 100000000, and afterwards the stored noteId counter reads
		// 100000001.
		allowWidgetUpdates(100000000);
		QuickNote editor = Robolectric.buildActivity(QuickNote.class, edit.intent).setup().get();
		idle();
		assertEquals("from the browser", ((EditText) editor.findViewById(R.id.edit_note)).getText().toString());
		shadowOf(editor).clickMenuItem(R.id.accept);
		// The editor's accept result goes back to NewQuickNote, which then finishes without
		// starting anything else.
		shadowOf(newNote).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(newNote.isFinishing());

		ContentValues row = ReminderWidgetSteps.storedNote(100000000);
		assertEquals("from the browser", row.getAsString("note"));
		assertEquals(0, (int) row.getAsInteger("is_widget"));
		// note_color packs colour and alignment: pink 2 plus left alignment 1*24 gives 26, the
		// same scheme as the editor tests' pink 2 + right 2*24 = 50.
		assertEquals(2 + 24, (int) row.getAsInteger("note_color"));
		assertEquals(100000001, prefs().getInt("noteId", 0));
	}

	@Test
	public void cancellingTheLookLeavesWithoutANote() {
		// Cancelling the look screen must end NewQuickNote without asking for the editor and
		// without storing a row at the first new-note id.
		NewQuickNote newNote = Robolectric.buildActivity(NewQuickNote.class, new Intent(app, NewQuickNote.class)).setup().get();
		IntentForResult cfg = shadowOf(newNote).getNextStartedActivityForResult();
		shadowOf(newNote).receiveResult(cfg.intent, Activity.RESULT_CANCELED, null);
		assertTrue(newNote.isFinishing());
		assertNull(shadowOf(newNote).getNextStartedActivityForResult());
		assertNull(ReminderWidgetSteps.storedNote(100000000));
	}

	/**
	 * Clicks each row whose key matches. On the notification switches, a second touch turns the
	 * setting back off, as the test's last step shows.
	 */
	private static void touch(ListView settings, String key) {
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) settings.getAdapter().getItem(i)).getKey())) {
				shadowOf(settings).performItemClick(i);
			}
		}
	}

	@Test
	public void settingsSwitchTheListAndNewNoteNotifications() throws Exception {
		ActivityController<QuickNoteList> list = launchList();
		// No notification exists before the switches are turned on.
		assertTrue(nm.getAllNotifications().isEmpty());
		shadowOf(list.get()).clickMenuItem(R.id.settings);
		Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		idle();
		// The settings screen hosts a PreferenceFragment in the content view, and its ListView is
		// where the rows are clicked.
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
		touch(lv, "enable_notif");
		touch(lv, "enable_notif_new");
		// The notifications are expected only after the list has gone through pause and resume
		// again, so this step is what brings them up here.
		list.pause().resume();

		Notification open = nm.getNotification(1);
		Notification create = nm.getNotification(2);
		// The AND of both flag sets with FLAG_ONGOING_EVENT is non-zero only if each notification
		// is ongoing.
		assertTrue((open.flags & create.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(QuickNoteList.class.getName(), shadowOf(open.contentIntent).getSavedIntent().getComponent().getClassName());
		// Sending the new-note notification's intent starts NewQuickNote through the application,
		// and NewQuickNote again opens the look screen first.
		create.contentIntent.send();
		NewQuickNote newNote = Robolectric.buildActivity(NewQuickNote.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(QuickNoteWidgetConfigure.class.getName(),
				shadowOf(newNote).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Switching only the list notification off leaves just one notification, and id 1 is gone.
		touch(lv, "enable_notif");
		list.pause().resume();
		assertEquals(1, nm.getAllNotifications().size());
		assertNull(nm.getNotification(1));
	}

	@Test
	public void editorAndReminderScreensSwitchTheNotificationsToo() {
		// With both switches on, starting the reminder screen alone is enough to post both
		// notifications.
		prefs().edit().putBoolean("enable_notif", true).putBoolean("enable_notif_new", true).commit();
		Intent reminder = new Intent(app, ReminderActivity.class).putExtra("EXTRA_NOTE_ID", 100000000);
		Robolectric.buildActivity(ReminderActivity.class, reminder).setup();
		assertEquals(2, nm.getAllNotifications().size());

		// With both switches off, opening the editor clears them again.
		prefs().edit().putBoolean("enable_notif", false).putBoolean("enable_notif_new", false).commit();
		Intent editor = new Intent(app, QuickNote.class).putExtra("appWidgetId", 100000000).putExtra("EXTRA_IS_WIDGET", 0);
		Robolectric.buildActivity(QuickNote.class, editor).setup();
		assertTrue(nm.getAllNotifications().isEmpty());
	}
}
