/*
 * Lets the user edit the reminder attached to one note, then saves it or cancels it. onCreate
 * takes the Alarm from saved instance state, or else from the note's preference string, or else
 * creates a new one. It then overwrites the alarm's note fields from the launching intent.
 * updateLayout binds each control to that Alarm, and every listener writes its change straight
 * into it. Nothing is stored until the OK button or the accept menu item runs handleOkButton,
 * which saves the alarm and then schedules it with AlarmManager or cancels it.
 */
package com.mitaria.easypad.alarm;

import static com.mitaria.easypad.util.Constants.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.mitaria.easypad.Preferences;
import com.mitaria.easypad.R;
import com.mitaria.easypad.util.Utils;
import com.mitaria.util.fonts.Typefaces;
import com.mitaria.util.notifications.Notifications;

import java.util.Calendar;

public class ReminderActivity extends Activity{

	private View mLayoutAlarm;
	private View mImgCalendar;
	private TextView mTvReminderDate;
	private TextView mTvDateWarning;
	private CheckBox mCbSound;
	private CheckBox mCbVibrate;
	private CheckBox mCbSticky;
	private ToggleButton mTbActive;

	private String mFont;
	private SharedPreferences mPrefs;
	/**
	 * The alarm being edited; every listener changes it directly, and it is written out with
	 * toString for both instance state and preferences, then read back with Alarm.fromString.
	 */
	private Alarm mAlarm = null;
	private int mNoteId;
	private String mNoteText;
	private int mNoteLayout;
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps unsaved edits across recreation, such as a rotation; onCreate prefers this copy
		// over the one stored in preferences.
		outState.putString("tmp_alarm", mAlarm.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			// Remove title
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			Utils.setActionBarTitle(this, getString(R.string.alarm));
		}
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mFont = mPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);

		// -1 marks a missing note id and is checked below before reading stored preferences.
		mNoteId = getIntent().getIntExtra(EXTRA_NOTE_ID, -1);
		mNoteText = getIntent().getStringExtra(EXTRA_ALARM_NOTE_TEXT);
		mNoteLayout = getIntent().getIntExtra(EXTRA_NOTE_LAYOUT, DEFAULT_NOTE_LAYOUT);
		
		if (savedInstanceState != null)
		{
			String alarm = savedInstanceState.getString("tmp_alarm");
			if (alarm != null)
				mAlarm = Alarm.fromString(alarm);
		}
		else
		{
			if (mNoteId != -1)
			{
				// Each note keeps its alarm as a single string in shared preferences, under a key
				// built from the note id.
				String alarm = mPrefs.getString(Utils.getAlarmPrefId(mNoteId), null);
				if (alarm != null)
					mAlarm = Alarm.fromString(alarm);
			}
			else
			{
				try {
					throw new Exception("Unknown Note ID");
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}

		// Create new alarm
		if (mAlarm == null)
		{				 
			// A fresh alarm gets its notification id from Utils.getNewAlarmNotificationId, which
			// reads the same preferences.
			mAlarm = new Alarm(mNoteId, Utils.getNewAlarmNotificationId(mPrefs));
		}

		// Text, layout, widget flag and alignment always come from the launching intent and
		// override the stored or restored values.
		mAlarm.setNote(mNoteText);
		mAlarm.setNoteLayout(mNoteLayout);
		mAlarm.setNoteIsWidget(getIntent().getIntExtra(EXTRA_IS_WIDGET, IS_WIDGET_FALSE));
		mAlarm.setNoteTextAlign(getIntent().getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN));
		
		updateLayout();
	}

	private void updateLayout()
	{
		// Inflates a new view tree on each call, so every view reference and listener below is
		// bound again; onResume relies on this to rebuild the screen.
		setContentView(R.layout.reminder);

		mTvReminderDate = (TextView)findViewById(R.id.txt_date);
		mTvDateWarning = (TextView)findViewById(R.id.txt_date_warning);

		updateDateTextView(mAlarm.getDate());

		mCbSound = (CheckBox)findViewById(R.id.tb_sound);
		mCbSound.setChecked(mAlarm.isHasSound());

		mCbVibrate = (CheckBox)findViewById(R.id.tb_vibrate);
		mCbVibrate.setChecked(mAlarm.isVibrate());
		
		mCbSticky = (CheckBox)findViewById(R.id.tb_sticky);
		mCbSticky.setChecked(mAlarm.isSticky());

		mTbActive = (ToggleButton)findViewById(R.id.tb_active);
		mTbActive.setChecked(mAlarm.isActive());

		mLayoutAlarm = findViewById(R.id.ll_alarm);
		mImgCalendar = findViewById(R.id.img_calendar);
		
		// An inactive alarm hides the alarm details block; the toggle listener below shows or
		// hides it as the toggle changes.
		if (!mAlarm.isActive())
			setElemsEnabled(false);

		mCbSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.setHasSound(mCbSound.isChecked());				
			}
		});
		
		mCbVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.setVibrate(mCbVibrate.isChecked());				
			}
		});
		
		mCbSticky.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.setSticky(mCbSticky.isChecked());				
			}
		});

		mTbActive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.setActive(mTbActive.isChecked());
				if (mAlarm.isActive())
					setElemsEnabled(true);
				else
					setElemsEnabled(false);			
			}
		});

		mImgCalendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {                

				Calendar cal = Calendar.getInstance();
				// The preference holds minutes as a string and defaults to 5; the value sets both
				// the slider step and the rounding below, and a non-numeric value would make
				// parseInt throw.
				String sMinInterval = mPrefs.getString(PREF_REMINDER_MIN_INTERVAL, "5");
				int minInterval = Integer.parseInt(sMinInterval);
				cal.setTimeInMillis(mAlarm.getDate());
				
				
				DateTimeSlider dpd = new DateTimeSlider(ReminderActivity.this,new DateSlider.OnDateSetListener(){

					@Override
					public void onDateSet(DateSlider view, Calendar c) {
						// Rounds the picked time down to a multiple of minInterval minutes counted
						// from the epoch: with 5 the modulus is 300000 ms, so a time 2.5 minutes
						// past such a boundary loses 150000 ms.
						mAlarm.setDate(c.getTimeInMillis() - 
								c.getTimeInMillis()%(60000*minInterval));						
						// Refreshing the label also checks the past-date warning again against the
						// rounded time.
						updateDateTextView(mAlarm.getDate());						
					}
					
				}, cal, minInterval);
				
				dpd.show();				
				
			}
		});
		
		// Before Honeycomb there is no action bar, so OK and Cancel are shown as buttons in the
		// layout; later versions use the accept and cancel menu items instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

			findViewById(R.id.layout_controls).setVisibility(View.VISIBLE);

			findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleOkButton();					
				}
			});

			findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
		}
	}

	private void setElemsEnabled(boolean enabled)
	{
		if (enabled)
		{
			mLayoutAlarm.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutAlarm.setVisibility(View.GONE);
		}                
	}

	@Override
	public void onBackPressed() {
		// Back doesn't close the screen, it only shows a hint; leaving goes through OK, Cancel or
		// their menu items.
		Toast.makeText(this, R.string.reminder_back_toast, Toast.LENGTH_LONG).show();
	}

	private void handleOkButton(){

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(Utils.getAlarmPrefId(mNoteId), mAlarm.toString());
		// The alarm is written even when inactive, so its settings are kept; commit writes
		// synchronously before any scheduling starts.
		editor.commit();

		// Active alarms are scheduled and added to the alarm list by id; inactive ones lose their
		// pending broadcast and notification and are removed from the list.
		if (mAlarm.isActive())
		{	    
			scheduleAlarm(this, mAlarm);
			AlarmListManager.addAndSave(mPrefs, mAlarm.getId());
		}
		else
		{
			unscheduleAlarm(this, mAlarm.getNotificationId(), mAlarm.getId());
			AlarmListManager.removeAndSave(mPrefs, mAlarm.getId());
		}

		finish();
	}

	private void updateDateTextView(long time)
	{
		mTvReminderDate.setText(Utils.getLongDateTime(time));		              

		long currentTime = System.currentTimeMillis();
		// A date before now shows the warning; scheduleAlarm doesn't schedule such an alarm.
		if (time < currentTime)
			mTvDateWarning.setVisibility(View.VISIBLE);
		else
			mTvDateWarning.setVisibility(View.GONE);		              
	}

	public static void scheduleAlarm(Context ctx, Alarm alarm)
	{	    
		// Dates at or before now are skipped entirely: the notification is left unchanged, no
		// toast is shown and no AlarmManager entry is made.
		if (alarm.getDate() > System.currentTimeMillis())
		{

			// A sticky alarm shows its notification at once, while a non-sticky one clears any
			// notification left under its id.
			if (alarm.isSticky())
			{
				// Create notification
      	    	AlarmNotifications.createNotification(ctx, alarm, false);
			}
			else
			{
				AlarmNotifications.cancelNotification(ctx, alarm.getNotificationId());
			}

			// Show toast
			String toastText = ctx.getString(R.string.alarm_has_been_scheduled) + ": " +
					Utils.getShortDateTime(alarm.getDate());
			Toast.makeText(ctx, toastText, Toast.LENGTH_SHORT).show();

			// Schedule the alarm!
			Intent intent = new Intent(ctx, AlarmReceiver.class);
			intent.putExtra(EXTRA_ALARM_ID, alarm.getId());			
			// The alarm id is the request code, and FLAG_UPDATE_CURRENT refreshes the extras of a
			// matching PendingIntent, so scheduling the same alarm again replaces the earlier
			// AlarmManager entry instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(ctx, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Schedule the alarm!
			AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);					
			// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, alarm.getDate(), sender);
		}

	}

	public static void unscheduleAlarm(Context ctx, int alarmNotifId, int alarmId){

		// Cancel previous notification
		AlarmNotifications.cancelNotification(ctx, alarmNotifId);

		//Cancel persistent alarm
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		// Uses the same component and request code as scheduleAlarm; extras are not part of
		// PendingIntent matching, so this intent without the alarm id still finds the scheduled
		// one.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

	}

	@Override
	public void onResume() {

		// Create or cancel notifications according to preferences
		if (mPrefs != null){

			// Runs on every resume, including the return from the settings screen opened through
			// the menu.
			Notifications.updateFromPreferences(getApplicationContext(), mPrefs);

			// Check if font preference was modified
			String newFont = mPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);
			// A changed font preference rebuilds the whole layout from the current alarm, so the
			// edits made so far are kept.
			if (mFont!=null && !mFont.equals(newFont)){				

				mFont = newFont;
				updateLayout();
			}
		}

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Returns true for the three handled items and passes every other item to the platform.
		switch (item.getItemId()){

		case R.id.settings:
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);			      
			break;


		case R.id.accept:     	 		    	  
			handleOkButton();	
			break;

		case R.id.cancel:
			finish();
			break;

		default:			    	  
			result = super.onOptionsItemSelected(item);	        
		}

		return result;
	}
	
}
