/*
 * Covers reminders from setting one in the note editor through its firing, plus the storage,
 * scheduling, boot and discard rules around them. Each alarm is kept as a string under its note's
 * preference key, and its id is tracked in AlarmListManager's stored list.
 * ReminderActivity.scheduleAlarm hands the alarm to the AlarmManager. The tests check all three
 * through the shadow AlarmManager, the shadow NotificationManager and toasts. Helpers open the
 * reminder screen from an editor, pick a date in its dialog and seed alarms directly.
 */
package com.mitaria.easypad.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.easypad.AppTest;
import com.mitaria.easypad.QuickNote;
import com.mitaria.easypad.QuickNoteList;
import com.mitaria.easypad.R;
import com.mitaria.easypad.ReminderWidgetSteps;
import com.mitaria.easypad.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

public class ReminderTest extends AppTest {

	/**
	 * The alarm helper subtracts 99999990 from these ids, so MILK gives 10, BOB 11 and OLD 12 as
	 * the second Alarm argument, a different one per note.
	 */
	private static final int MILK = 100000000, BOB = 100000001, OLD = 100000002;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	// Touches the editor's reminder menu item and opens the screen it starts.
	private static ReminderActivity openReminder(ActivityController<QuickNote> editor) {
		shadowOf(editor.get()).clickMenuItem(R.id.alarm);
		// Pausing the editor, as happens when another screen opens, makes the later resume a real
		// pause-resume cycle; the test expects the editor to show the new reminder at that point.
		editor.pause();
		return Robolectric.buildActivity(ReminderActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
	}

	// Picks a day so many days from today in the date dialog and touches OK.
	private static void pickDay(ReminderActivity rem, int days) {
		rem.findViewById(R.id.img_calendar).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The date dialog's own view holds the DatePicker as its first child.
		DatePicker picker = (DatePicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		Calendar c = Calendar.getInstance();
		// Negative days move the date into the past; -400 is more than a year back.
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Clicking OK and then idling lets the reminder screen take the date and update its
		// warning before the caller checks it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Alarm alarm(int id, long date, boolean active) {
		Alarm a = new Alarm(id, id - 99999990);
		a.setDate(date);
		a.setActive(active);
		prefs().edit().putString(Utils.getAlarmPrefId(id), a.toString()).commit();
		// Also adds the id to the stored alarm list, as a saved reminder would be.
		AlarmListManager.addAndSave(prefs(), id);
		return a;
	}

	@Test
	public void reminderSetInEditorIsScheduledShownAndFires() throws Exception {
		insertNote(MILK, "buy milk", 1);
		insertNote(BOB, "call bob", 1);
		allowWidgetUpdates(MILK, BOB);
		QuickNoteList list = launchList().get();
		ListView lv = list.getListView();
		// Which note lands on row 0 depends on the list's order, so the id is read from the editor
		// intent and the expected text follows from it.
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		int id = open.getIntExtra("appWidgetId", -1);
		String text = id == MILK ? "buy milk" : "call bob";
		ActivityController<QuickNote> editor = Robolectric.buildActivity(QuickNote.class, open).setup();
		idle();

		ReminderActivity rem = openReminder(editor);
		// The note has no reminder yet, so this tick switches one on.
		rem.findViewById(R.id.tb_active).performClick();
		pickDay(rem, 3);
		assertEquals(View.GONE, rem.findViewById(R.id.txt_date_warning).getVisibility());
		// A date 400 days back shows the past-date warning, and moving forward again hides it.
		pickDay(rem, -400);
		assertEquals(View.VISIBLE, rem.findViewById(R.id.txt_date_warning).getVisibility());
		pickDay(rem, 2);
		assertEquals(View.GONE, rem.findViewById(R.id.txt_date_warning).getVisibility());
		rem.findViewById(R.id.tb_sound).performClick();
		rem.findViewById(R.id.tb_vibrate).performClick();
		rem.findViewById(R.id.tb_sticky).performClick();
		// Sound, vibration and status-bar display were ticked on before accepting.
		shadowOf(rem).clickMenuItem(R.id.accept);

		Alarm saved = Alarm.fromString(prefs().getString(Utils.getAlarmPrefId(id), null));
		String when = Utils.getShortDateTime(saved.getDate());
		assertEquals("Reminder set: " + when, ShadowToast.getTextOfLatestToast());
		// The scheduled trigger must equal the saved date, and a sticky reminder posts an ongoing
		// notification with the note text at once.
		ScheduledAlarm scheduled = am.peekNextScheduledAlarm();
		assertEquals(saved.getDate(), scheduled.triggerAtTime);
		Notification sticky = nm.getNotification(saved.getNotificationId());
		assertTrue((sticky.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(text, shadowOf(sticky).getContentText().toString());
		AlarmListManager.loadFromSharedPrefs(prefs());
		// Only this note's id is in the stored alarm list.
		assertEquals(Collections.singleton(String.valueOf(id)), AlarmListManager.ALARMS);

		editor.resume();
		assertEquals(View.VISIBLE, editor.get().findViewById(R.id.layout_alarm).getVisibility());
		assertEquals(when, ((TextView) editor.get().findViewById(R.id.tv_note_alarm)).getText().toString());
		shadowOf(editor.get()).clickMenuItem(R.id.accept);
		// The editor's result is handed to the list by hand, as the framework would do on return.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
		idle();
		String shown = "";
		// Every row is drawn and only those with a visible alarm area are joined, so exactly one
		// row must carry the reminder.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.layout_alarm).getVisibility() == View.VISIBLE) {
				shown += ((TextView) row.findViewById(R.id.text_middle)).getText() + " " + ((TextView) row.findViewById(R.id.tv_note_alarm)).getText();
			}
		}
		assertEquals(text + " " + when, shown);

		// Sending the pending intent the AlarmManager holds fires the reminder.
		scheduled.operation.send();
		idle();
		assertEquals("Reminder: " + when + "\n" + text, ShadowToast.getTextOfLatestToast());
		Notification fired = nm.getNotification(saved.getNotificationId());
		// Once fired, the notification is no longer ongoing and uses the default sound and
		// vibration chosen earlier, and the alarm's preference entry is gone.
		assertEquals(0, fired.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				fired.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertNull(prefs().getString(Utils.getAlarmPrefId(id), null));
		// Tapping the notification opens the editor on the same note, and saving keeps it a widget
		// note.
		fired.contentIntent.send();
		QuickNote again = Robolectric.buildActivity(QuickNote.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(text, ((TextView) again.findViewById(R.id.edit_note)).getText().toString());
		shadowOf(again).clickMenuItem(R.id.accept);
		assertEquals(1, (int) ReminderWidgetSteps.storedNote(id).getAsInteger("is_widget"));
	}

	@Test
	public void alarmAndAlarmListSurviveStorage() {
		Alarm a = new Alarm(MILK, 12);
		a.setDate(1234L);
		a.setSticky(true);
		a.setActive(true);
		a.setNoteLayout(77);
		a.setNoteTextAlign(2);
		a.setNote("");
		// An empty note text comes back as Easypad, and writing the result again gives the same
		// string.
		Alarm back = Alarm.fromString(a.toString());
		assertEquals("Easypad", back.getNote());
		assertEquals(a.toString(), back.toString());

		AlarmListManager.addAndSave(prefs(), MILK);
		AlarmListManager.addAndSave(prefs(), BOB);
		// Resetting the in-memory set with null in between must not lose BOB: after MILK is
		// removed and the list reloaded, only BOB is left.
		AlarmListManager.setAlarmsFromString(null);
		AlarmListManager.removeAndSave(prefs(), MILK);
		AlarmListManager.loadFromSharedPrefs(prefs());
		assertEquals(Collections.singleton(String.valueOf(BOB)), AlarmListManager.ALARMS);
		AlarmListManager.removeAndSave(prefs(), BOB);
		// Removing the last id leaves an empty string stored rather than a missing key, and
		// loading it yields an empty set.
		assertEquals("", prefs().getString("PREF_ALARM_LIST", null));
		AlarmListManager.loadFromSharedPrefs(prefs());
		assertTrue(AlarmListManager.ALARMS.isEmpty());
	}

	@Test
	public void onlyActiveAlarmsInTheFutureAreScheduled() {
		long now = System.currentTimeMillis();
		ReminderActivity.scheduleAlarm(app, alarm(MILK, now + 3600000, true));
		Intent i = new Intent(app, ReminderActivity.class).putExtra("EXTRA_NOTE_ID", MILK).putExtra("EXTRA_ALARM_NOTE_TEXT", "buy milk");
		ReminderActivity rem = Robolectric.buildActivity(ReminderActivity.class, i).setup().get();
		// The alarm was active, so this tick switches it off. Accepting saves it inactive,
		// unschedules it and drops it from the list.
		rem.findViewById(R.id.tb_active).performClick();
		shadowOf(rem).clickMenuItem(R.id.accept);
		assertFalse(Alarm.fromString(prefs().getString(Utils.getAlarmPrefId(MILK), null)).isActive());
		assertTrue(am.getScheduledAlarms().isEmpty());
		AlarmListManager.loadFromSharedPrefs(prefs());
		assertTrue(AlarmListManager.ALARMS.isEmpty());

		// Earlier toasts are cleared, so the next check sees only what scheduling a past alarm
		// shows, which is nothing.
		ShadowToast.reset();
		// An active alarm one minute in the past is neither scheduled nor announced.
		ReminderActivity.scheduleAlarm(app, alarm(BOB, now - 60000, true));
		assertTrue(am.getScheduledAlarms().isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void untickingShowInStatusBarTakesTheNotificationAway() {
		Alarm a = alarm(MILK, System.currentTimeMillis() + 3600000, true);
		// Sticky is set after the helper has saved the alarm, so it is saved again before
		// scheduling.
		a.setSticky(true);
		prefs().edit().putString(Utils.getAlarmPrefId(MILK), a.toString()).commit();
		ReminderActivity.scheduleAlarm(app, a);
		assertNotNull(nm.getNotification(a.getNotificationId()));
		Intent i = new Intent(app, ReminderActivity.class).putExtra("EXTRA_NOTE_ID", MILK).putExtra("EXTRA_ALARM_NOTE_TEXT", "buy milk");
		ReminderActivity rem = Robolectric.buildActivity(ReminderActivity.class, i).setup().get();
		rem.findViewById(R.id.tb_sticky).performClick();
		shadowOf(rem).clickMenuItem(R.id.accept);
		// Unticking the status-bar option removes the notification but keeps the alarm scheduled.
		assertNull(nm.getNotification(a.getNotificationId()));
		assertEquals(1, am.getScheduledAlarms().size());
	}

	@Test
	public void bootReschedulesValidAlarmsAndDropsExpiredOnes() {
		long now = System.currentTimeMillis();
		// BOB is listed with no stored alarm. MILK is active an hour ahead, OLD expired an hour
		// ago and OLD + 1 is inactive.
		AlarmListManager.addAndSave(prefs(), BOB);
		Alarm valid = alarm(MILK, now + 3600000, true);
		alarm(OLD, now - 3600000, true);
		alarm(OLD + 1, now + 3600000, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Only MILK is rescheduled, and the expired and inactive ids leave the list.
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(valid.getDate(), am.peekNextScheduledAlarm().triggerAtTime);
		AlarmListManager.loadFromSharedPrefs(prefs());
		assertTrue(AlarmListManager.ALARMS.contains(String.valueOf(MILK)));
		assertFalse(AlarmListManager.ALARMS.contains(String.valueOf(OLD)) || AlarmListManager.ALARMS.contains(String.valueOf(OLD + 1)));
	}

	@Test
	public void firingAlarmUsesChosenRingtoneAndIgnoresMissingEntries() {
		// One broadcast names a note with no stored alarm and the other carries no id; neither
		// posts a notification.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("PREF_ALARM_ID", MILK));
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		idle();
		assertTrue(nm.getAllNotifications().isEmpty());

		prefs().edit().putString("pref_alarm_ringtone", "content://media/internal/audio/media/7").commit();
		Alarm a = alarm(MILK, System.currentTimeMillis(), true);
		a.setHasSound(true);
		prefs().edit().putString(Utils.getAlarmPrefId(MILK), a.toString()).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("PREF_ALARM_ID", MILK));
		idle();
		Notification n = nm.getNotification(a.getNotificationId());
		// The notification plays the ringtone set in the preferences. String.valueOf turns a
		// missing sound into a plain mismatch instead of a null error.
		assertEquals("content://media/internal/audio/media/7", String.valueOf(n.sound));
		// Firing removes the alarm's preference entry.
		assertNull(prefs().getString(Utils.getAlarmPrefId(MILK), null));
	}

	// Changes the note's reminder date, then leaves the editor without saving.
	private void changeReminderAndLeave(int id, boolean switchOn) {
		ActivityController<QuickNote> editor = Robolectric.buildActivity(QuickNote.class,
				new Intent(app, QuickNote.class).putExtra("appWidgetId", id).putExtra("EXTRA_IS_WIDGET", 0)).setup();
		idle();
		ReminderActivity rem = openReminder(editor);
		if (switchOn) {
			// The tick is used only for a note with no reminder yet; on a note that has an active
			// one it would switch it off.
			rem.findViewById(R.id.tb_active).performClick();
		}
		pickDay(rem, 5);
		shadowOf(rem).clickMenuItem(R.id.accept);
		editor.resume();
		// Back raises a dialog, and its positive button is the one taken here.
		editor.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void leavingEditorWithoutSavingPutsOldAlarmBack() {
		insertNote(MILK, "buy milk", 0);
		insertNote(BOB, "call bob", 0);
		allowWidgetUpdates(MILK, BOB);
		// MILK already has a reminder one day (86,400,000 ms) ahead, and the change moves it to
		// five days.
		Alarm old = alarm(MILK, System.currentTimeMillis() + 86400000, true);
		ReminderActivity.scheduleAlarm(app, old);

		changeReminderAndLeave(MILK, false);
		// Leaving restores the exact old alarm string and its schedule.
		assertEquals(old.toString(), prefs().getString(Utils.getAlarmPrefId(MILK), null));
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(old.getDate(), am.peekNextScheduledAlarm().triggerAtTime);

		changeReminderAndLeave(BOB, true);
		// BOB had no reminder, so leaving drops the new one. MILK's alarm stays the only scheduled
		// alarm and the only list entry.
		assertNull(prefs().getString(Utils.getAlarmPrefId(BOB), null));
		assertEquals(1, am.getScheduledAlarms().size());
		AlarmListManager.loadFromSharedPrefs(prefs());
		assertEquals(Collections.singleton(String.valueOf(MILK)), AlarmListManager.ALARMS);
	}
}
