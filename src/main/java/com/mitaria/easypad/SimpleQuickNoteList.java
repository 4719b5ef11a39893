/*
 * Shows the stored notes as a list, loading them from the database on a background task, and
 * returns the tapped note's full text to the caller as the activity result. onCreate caches the
 * sort order, creation-time display and mIsPreVc16 values from shared preferences. onResume
 * compares them, plus the preview size, with the current values to decide whether to reload. Each
 * load builds fresh element lists off the UI thread and can push each note to its home-screen
 * widget. When mIsPreVc16 is set, a load also rewrites stored times as long timestamps, and
 * onPostExecute then swaps the lists and adapter in on the UI thread.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;
import static com.mitaria.easypad.db.DBConstants.*;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.mitaria.easypad.alarm.Alarm;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.Backup;
import com.mitaria.easypad.util.ThreeItemArrayAdapter;
import com.mitaria.easypad.util.ThreeItemElement;
import com.mitaria.easypad.util.Utils;
import com.mitaria.easypad.widget.QuickNoteWidgetUtil;
import com.mitaria.quicknote.domain.NoteInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleQuickNoteList extends AbstractQuickNoteList {

	/**
	 * Read with a default of true, so an install without the flag runs the timestamp conversion on
	 * its first load; it is set to false in onPostExecute once that load completes.
	 */
	private boolean mIsPreVc16;

	private String mNotesOrder;
	private boolean mShowCreationTime;
	private ProgressDialog mProgdialog;

	/**
	 * Read by the background load to decide whether to refresh widgets; updateNoteListFromDb sets
	 * it before starting the task.
	 */
	protected boolean mUpdateWidgets = true;
	/**
	 * Holds only the most recently started load so onDestroy can cancel it; each reload replaces
	 * the reference.
	 */
	AsyncTask<Void, Void, Void> mTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These fields must be set before updateNoteListFromDb, because the load task reads
		// mNotesOrder and mIsPreVc16.
		mNotesOrder = mSharedPrefs.getString(PREF_NOTES_ORDER, PREF_NOTES_ORDER_VAL_DEFAULT);
		mShowCreationTime = mSharedPrefs.getBoolean(PREF_SHOW_CREATION_TIME, false);
		mIsPreVc16 = mSharedPrefs.getBoolean(PREF_IS_PRE_VC_16, true);

		updateNoteListFromDb(false, null);

		// Setting the layout after starting the task still works: onPostExecute runs on the main
		// thread, so it cannot install the adapter until onCreate has returned.
		initActivity();	
	}
	
	protected void initActivity() {
		setContentView(R.layout.list);
	}

	@Override
	protected void onPause() {
		// The progress dialog belongs to this window, so it is dismissed before the activity
		// leaves the foreground.
		if (mProgdialog != null) {
			mProgdialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		/* Redraw list if preferences have changed */
		if (mSharedPrefs != null) {
			boolean flagUpdateList = false;

			String newNotesOrder = mSharedPrefs.getString(PREF_NOTES_ORDER, PREF_NOTES_ORDER_VAL_DEFAULT);
			boolean newShowCreationTime = mSharedPrefs.getBoolean(PREF_SHOW_CREATION_TIME, false);
			// For example, switching the order preference to another value, or toggling
			// creation-time display, marks the list for a reload.
			if (!newNotesOrder.equals(mNotesOrder) || newShowCreationTime != mShowCreationTime) {
				mNotesOrder = newNotesOrder;
				mShowCreationTime = newShowCreationTime;
				flagUpdateList = true;
			}

			String newPreviewSize = mSharedPrefs.getString(PREF_NOTES_PREVIEW, PREF_NOTES_PREVIEW_VAL_DEFAULT);
			if (newPreviewSize != null && !newPreviewSize.equals(mPreviewSize)) {
				mPreviewSize = newPreviewSize;
				flagUpdateList = true;
			}
			if (flagUpdateList) {
				// Reloads without touching widgets, since only the way the list is shown changed.
				updateNoteListFromDb(false, null);
			}

		}

		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes elems, which holds the rows in the same order as the adapter built from
		// it.
		if (v != null) {
			String contents = elems.get(position).getTextMiddleFull();
			// The launching intent is reused as the result, carrying the note's full text back to
			// the caller before the activity closes.
			Intent resultIntent = getIntent();
			resultIntent.putExtra(EXTRA_NOTE_CONTENTS, contents);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		super.onListItemClick(l, v, position, id);
	}

	protected void increaseActionCount() {
		int numActions = mSharedPrefs.getInt(PREF_ACTION_COUNT, PREF_ACTION_COUNT_DEFAULT);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(PREF_ACTION_COUNT, numActions+1);
		editor.commit();
		// Passing false means this backup step never finishes the activity.
		performBackup(false);
	}

	protected void updateNoteListFromDb(boolean updateWidgets, String query) {
		mUpdateWidgets = updateWidgets;
		// A new task is built on each call because an AsyncTask can be executed only once. A null
		// query loads every note; otherwise the database search is used.
		mTask = getTask(query);
		mTask.execute();	
	}


	private void updateWidget(NoteInfo info, String rawNoteText) {
		// currentPage is 1-based: a value of 2 selects index 1, the second parsed page. This is
		// called from doInBackground, so it runs off the UI thread.
		String currentPageContents = Utils.parseNotePages(rawNoteText)[info.currentPage -1];

		RemoteViews views = QuickNoteWidgetUtil.getWidgetRemoteViews(this, info.id, info.color, info.font, info.textAlign, info.fontColor, info.currentPage, currentPageContents);
		// The note's id is used directly as the widget id.
		AppWidgetManager.getInstance(this).updateAppWidget(info.id, views);

	}


	protected void performBackup(boolean finishActivity) {
		boolean backupEnabled = mSharedPrefs.getBoolean(PREF_ENABLE_BACKUP, true);
		// With backup disabled nothing happens, even when finishActivity is true. When a backup is
		// due, Backup receives the flag and handles finishing; otherwise the activity finishes
		// here.
		if (backupEnabled) {
			if (Backup.isAutomaticBackupDue(mSharedPrefs)) {
				Backup.doAutomaticBackup(this, finishActivity, mNotesOrder);
			}
			else if (finishActivity) {
				finish();
			}
		}
	}

	/**
	 * Each task fills its own lists, so the rows on screen stay untouched until onPostExecute
	 * replaces them.
	 */
	private synchronized AsyncTask<Void, Void, Void> getTask(final String query) {
		return new AsyncTask<Void, Void, Void>() {

			private List<ThreeItemElement> tmpElems = new LinkedList<ThreeItemElement>();
			private List<NoteInfo> tmpElemsInfo = new ArrayList<NoteInfo>();

			@Override
			protected void onPreExecute() {
				if (mProgdialog != null)
					mProgdialog.dismiss();
				// The dialog is indeterminate and cannot be cancelled by the user; any earlier
				// dialog is dismissed first so only one is on screen.
				mProgdialog = ProgressDialog.show(SimpleQuickNoteList.this, null, getString(R.string.loading_notes), true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				DBAdapter db = new DBAdapter(SimpleQuickNoteList.this);
				db.open();
				Cursor c;
				if (query != null) {
					c = db.searchNotes(mNotesOrder, query);
				}
				else {
					c = db.getAllNotes(mNotesOrder);
				}
				try {
					if (c.moveToFirst()) {
						// i is the 1-based position of the row, passed to
						// noteInfoToThreeItemElement.
						int i = 1;
						while (c.isAfterLast() == false) {
							final NoteInfo info = new NoteInfo();
							info.id = c.getInt(c
									.getColumnIndex(COLUMN_WIDGET_ID));
							info.color = c.getInt(c
									.getColumnIndex(COLUMN_NOTE_LAYOUT));
							info.font = c.getInt(c
									.getColumnIndex(COLUMN_FONT_SIZE));
							info.isWidget = c.getInt(c
									.getColumnIndex(COLUMN_IS_WIDGET));
							info.textAlign = c.getInt(c
									.getColumnIndex(COLUMN_TEXT_ALIGN));
							info.currentPage = c.getInt(c
									.getColumnIndex(COLUMN_CURRENT_PAGE));
							info.fontColor = c.getInt(c
									.getColumnIndex(COLUMN_FONT_COLOR));
							info.noteTag = c.getString(c
									.getColumnIndex(COLUMN_NOTE_TAG));
							info.rawNote = c.getString(c
									.getColumnIndex(COLUMN_NOTE));
							info.creationTime = c.getString(c
									.getColumnIndex(COLUMN_CREATION_TIME));
							info.lastUpdate = c.getString(c
									.getColumnIndex(COLUMN_LAST_UPDATE));

							if (mIsPreVc16) {
								// we need to convert from the old fashioned sql time to our long ts 
								info.creationTimeTs = Utils.parseLongDateTime(info.creationTime);
								info.lastUpdateTs = Utils.parseLongDateTime(info.lastUpdate);
								// Each row is rewritten with long timestamps. The preference flag
								// is cleared only in onPostExecute, which a cancelled task never
								// reaches, so the next load converts the rows again.
								db.updateTimestampsWidget(info.id, info.creationTimeTs, info.lastUpdateTs);
							}
							else {
								info.creationTimeTs = c.getLong(c
										.getColumnIndex(COLUMN_CREATION_TIME_TS));
								info.lastUpdateTs = c.getLong(c
										.getColumnIndex(COLUMN_LAST_UPDATE_TS));
							}

							// Null unless the note has an active alarm set in the future.
							info.alarmText = getAlarmText(info.id);

							/* create array for adapter */
							tmpElemsInfo.add(info);
							ThreeItemElement elem = noteInfoToThreeItemElement(info, i);
							tmpElems.add(elem);

							// update widget
							if (mUpdateWidgets) {
								updateWidget(info, info.rawNote);
							}

							c.moveToNext();
							i++;
						}
					}
				} finally {
					// Runs even if reading a row throws, so the cursor and database are closed on
					// every path.
					c.close();
					db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (mIsPreVc16) {
					// we already updated timestamps
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putBoolean(PREF_IS_PRE_VC_16, false);
					editor.commit();
					mIsPreVc16 = false;
				}

				// The task's lists replace the shown ones here on the UI thread, and the new
				// adapter picks up the current mShowCreationTime.
				elems = tmpElems;
				elemsInfo = tmpElemsInfo;
				mArrayAdapter = new ThreeItemArrayAdapter(
						SimpleQuickNoteList.this, R.layout.list_item,
						android.R.id.text2, elems, mShowCreationTime);
				setListAdapter(mArrayAdapter);
				mProgdialog.dismiss();
			}
		};
	}

	private String getAlarmText(int id) {
		String result = null;

		// check if it has an alarm associated
		String sAlarm = mSharedPrefs.getString(Utils.getAlarmPrefId(id), null);
		// The alarm is stored as a string under a per-note preference key, in the layout that
		// Alarm.toString writes.
		if (sAlarm != null) {
			Alarm alarm = Alarm.fromString(sAlarm);
			// Inactive or past alarms give null, so no alarm text is shown for them.
			if (alarm.isActive() && alarm.getDate() > System.currentTimeMillis()) {
				result = Utils.getShortDateTime(alarm.getDate());
			}
		}

		return result;
	}
}
