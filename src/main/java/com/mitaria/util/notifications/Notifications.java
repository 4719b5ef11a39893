/*
 * Posts and removes two ongoing status-bar notifications, one opening the QuickNoteList activity
 * and one opening NewQuickNote, each switched on or off by a boolean setting through
 * updateFromPreferences. Each notification has its own fixed id, used both to post and to cancel
 * it, and its own pending-intent request code, so the two can be shown together without replacing
 * each other.
 */
package com.mitaria.util.notifications;

import static com.mitaria.easypad.util.Constants.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitaria.easypad.NewQuickNote;
import com.mitaria.easypad.QuickNoteList;
import com.mitaria.easypad.R;

public class Notifications {
	
	private static final int NOTIF_QUICK_NOTE_LIST_ID = 1;
	private static final int NOTIF_NEW_QUICK_NOTE_ID = 2;
	/**
	 * This public id and the public alarm request code differ from the ids and request codes this
	 * class uses for its own two notifications, so a notification posted with them does not
	 * replace either of those.
	 */
	public static final int DEFAULT_NOTIF_ID_ALARM = 10;
	
	private static final int NOTIF_QUICK_NOTE_LIST_PI_REQ_CODE  = -1000;
	private static final int NOTIF_NEW_QUICK_NOTE_PI_REQ_CODE  = -1001;
	public static final int NOTIF_ALARM_PI_REQ_CODE = -1002;
	
	/**
	 * Shows or cancels the notes-list and new-note notifications as the settings ask.
	 */
	public static void updateFromPreferences(Context context, SharedPreferences prefs) {
		// A missing setting reads as false, so the notification is cancelled; cancelling one that
		// is not showing has no effect.
		if (prefs.getBoolean(PREF_ENABLE_NOTIF, false)) {
			createQuickNoteListNotification(context);
		} else {
			cancelQuickNoteListNotification(context);
		}

		if (prefs.getBoolean(PREF_ENABLE_NOTIF_NEW, false)) {
			createNewQuickNoteNotification(context);
		} else {
			cancelNewQuickNoteNotification(context);
		}
	}
	
	public static void createQuickNoteListNotification(Context context) {
		
		final int icon = R.drawable.ic_stat_notes_list;
		CharSequence tickerText = context.getText(R.string.app_name);
		long when = System.currentTimeMillis();

		final Notification notification = new Notification(icon, tickerText, when);
		
		// FLAG_ONGOING_EVENT stops the user from clearing the notification, so it stays until it
		// is cancelled by its id.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		CharSequence contentTitle = context.getText(R.string.app_name);
		CharSequence contentText = context.getText(R.string.click_to_open_quicknote); 

		Intent notificationIntent = new Intent(context, QuickNoteList.class);
		// FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent with this request code
		// before creating a new one, so re-posting never leaves a stale one behind.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
				NOTIF_QUICK_NOTE_LIST_PI_REQ_CODE, 
				notificationIntent,  
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notifying again with the same id replaces the existing notification rather than adding a
		// second one.
		nm.notify(NOTIF_QUICK_NOTE_LIST_ID, notification);
		
	}
	
	public static void cancelQuickNoteListNotification(Context context) {
		NotificationManager nm = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIF_QUICK_NOTE_LIST_ID);
	}
	
	public static void createNewQuickNoteNotification(Context context) {
	
		final int icon = R.drawable.ic_stat_new_note;
		CharSequence tickerText = context.getText(R.string.app_name);
		long when = System.currentTimeMillis();

		final Notification notification = new Notification(icon, tickerText, when);
		
		// This uses the same ongoing flag and cancel-current pattern as the list notification, but
		// with a different id and request code, so it sits beside that one instead of replacing
		// it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		CharSequence contentTitle = context.getText(R.string.new_quicknote);
		CharSequence contentText = context.getText(R.string.click_to_create_new); 

		Intent notificationIntent = new Intent(context, NewQuickNote.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
				NOTIF_NEW_QUICK_NOTE_PI_REQ_CODE, 
				notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(NOTIF_NEW_QUICK_NOTE_ID, notification);
		
	}
	
	public static void cancelNewQuickNoteNotification(Context context) {
		NotificationManager nm = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIF_NEW_QUICK_NOTE_ID);
	}
	
}
