/*
 * Edits one note, keyed by its widget id, as a list of pages that the user sees one at a time in
 * an EditText inside a ViewFlipper. The pages are stored in the database as one string joined by
 * NOTE_PAGE_SEP, and the visible page is pushed to the home-screen widget. onCreate takes its
 * settings from the launching intent, or from the ConfigData kept across a configuration change,
 * and then getNoteFromDb loads the stored note in the background; isNewActivity keeps that load to
 * the first instance. Navigation, adding, deleting, saving and sending all work on mListNotePages
 * and the 1-based mCurrentPage, with setNotePages copying the editor text into the list first. For
 * non-premium users it also counts launches to drive the purchase screen, the banner and
 * interstitial ads.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;
import static com.mitaria.easypad.db.DBConstants.*;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.alarm.Alarm;
import com.mitaria.easypad.alarm.AlarmListManager;
import com.mitaria.easypad.alarm.ReminderActivity;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.security.PinCode;
import com.mitaria.easypad.util.EvernoteUtil;
import com.mitaria.easypad.util.KeyboardUtil;
import com.mitaria.easypad.util.KeyboardVisibilityListener;
import com.mitaria.easypad.util.MemoryBoss;
import com.mitaria.easypad.util.Utils;
import com.mitaria.easypad.widget.QuickNoteWidgetUtil;
import com.mitaria.util.fonts.Typefaces;
import com.mitaria.util.notifications.Notifications;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Main activity of Easy Pad. Handles the note creation/edition and configuration
 * 
 */

@SuppressLint("NewApi")
public class QuickNote extends AbstractQuickNote implements View.OnClickListener {

	/**
	 * Log tag used by onActivityResult.
	 */
	private static String TAG = "QuickNote";
	
	/**
	 * Together with MIN_NUM_EXECS_FOR_INT this gates the interstitial: the launch count must be
	 * above 10 and a multiple of 5, so 15, 20 and 25 qualify but 10 does not.
	 */
	private static final int NUM_EXECS_FOR_INT = 5;
	private static final int MIN_NUM_EXECS_FOR_INT = 10;
	
	/**
	 * Ad unit id given to the interstitial created in initAdmobInterstitial.
	 */
	private static final String ADMOB_INT_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	private EditText mEditorNote;
	
	private ImageButton mButtonOk;

	private ImageButton mButtonMore;
	private ImageButton mButtonClear;
	private ImageButton mButtonPrev;
	private ImageButton mButtonNext;

	/**
	 * Identifies the note in the database, in the alarm preference key and in the widget update;
	 * it is INVALID_APPWIDGET_ID when the intent carries none.
	 */
	private int mCurrentWidgetId = 0;
	private int mCurrentNoteLayout = 0;
	private int mCurrentFontSize = 0;
	private int mCurrentFontColor = Color.BLACK;
	private int mCurrentTextAlign = 0;
	/**
	 * 1-based index into mListNotePages; getVisiblePage returns "" when it is past the end of the
	 * list.
	 */
	private int mCurrentPage = 1;
	/**
	 * Passed on unchanged to the database row and to ReminderActivity; it comes from
	 * EXTRA_IS_WIDGET, with IS_WIDGET_TRUE as the default.
	 */
	private int mIsWidget = 0;
	/**
	 * When true, the PIN prompt is skipped and the note becomes eligible for the interstitial.
	 */
	private boolean mIsFromList = false;

	/**
	 * One string per page; it stays empty until getNoteFromDb parses the stored note or
	 * setNotePages adds the editor text.
	 */
	private ArrayList<String> mListNotePages = new ArrayList<String>();

	/**
	 * True until the first database load finishes; it is carried in ConfigData so a recreated
	 * activity does not reload the note over unsaved edits.
	 */
	private boolean isNewActivity = true;

	/**
	 * Set once a tag is saved; it forces the unsaved-changes dialog on Back and makes
	 * EXTRA_NOTHING_DONE false.
	 */
	private boolean hasBeenTagged = false;

	private ViewFlipper mFlipper;

	private View mLayoutAlarm;
	private TextView mTvAlarm;

	/**
	 * The encoded note as read from the database; it stays "" when no row exists, and
	 * isModifiedNote treats "" and " " as equal.
	 */
	private String mOriginalRawNote = "";
	/**
	 * Alarm preference string read at load time; null means the note had no alarm.
	 */
	private String mOriginalRawAlarm = null;
	/**
	 * Text shared into the app; after loading it replaces the editor text instead of the stored
	 * page.
	 */
	private String mShareText = null;
	private String mFont = null;
	/**
	 * Alarm string reread by showAlarmView on each resume and compared with mOriginalRawAlarm on
	 * Back.
	 */
	private String mRawAlarm = null;
	
	/**
	 * Launch counter persisted under "num_execs"; it is incremented in each onCreate run by a
	 * non-premium user.
	 */
	private int mNumExecs = 0;

	private AdView mAdView;
	private InterstitialAd mInterstitial;
	
	private TextView mTvCurrentPage;	
	/**
	 * Set by the banner listener; the keyboard listener toggles the banner only when this is true,
	 * so a banner that failed to load stays hidden.
	 */
	private boolean mIsAdLoaded = false;
	
	/**
	 * Created only on launches that meet the same condition maybeShowInterstitial checks, so the
	 * ad can load while the note is being edited.
	 */
	private void initAdmobInterstitial() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(ADMOB_INT_ID);
		mInterstitial.loadAd(new AdRequest.Builder().addTestDevice("E18361680EF7303EAFA311834253D8B9").build());
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// A true preference makes the soft keyboard show whenever the window gains focus.
		boolean showKeyboard = mSharedPrefs.getBoolean(PREF_SHOW_KEYBOARD, false);
		if(showKeyboard)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		mFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);

		mEditorNote = (EditText) findViewById(R.id.edit_note);
		
		// Without spell checking, NO_SUGGESTIONS is added; onResume repeats this so that a change
		// made in Preferences applies on return.
		boolean spellCheck = mSharedPrefs.getBoolean(PREF_SPELL_CHECK, true);
		if(spellCheck)
			mEditorNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		else 
			mEditorNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | 
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		

		// Non-null only when this instance replaces one destroyed by a configuration change; its
		// ConfigData then replaces the intent extras.
		ConfigData data = (ConfigData) getLastNonConfigurationInstance();
		Intent i = getIntent();
		if (data == null) {
			mCurrentWidgetId = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			mCurrentNoteLayout = i.getIntExtra(EXTRA_NOTE_LAYOUT, DEFAULT_NOTE_LAYOUT);
			mCurrentFontSize = i.getIntExtra(EXTRA_FONT_SIZE, DEFAULT_FONT_SIZE);
			mIsWidget = i.getIntExtra(EXTRA_IS_WIDGET, IS_WIDGET_TRUE);
			mCurrentTextAlign = i.getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);
			mCurrentPage = i.getIntExtra(EXTRA_CURRENT_PAGE, DEFAULT_CURRENT_PAGE);
			mIsFromList = i.getBooleanExtra(EXTRA_EDIT_FROM_LIST, false);
			mShareText = i.getStringExtra(EXTRA_SHARE_TEXT);
			// Styles the editor from the intent values before the stored note has been read.
			updateNoteLayout();
		} else {
			restoreConfigData(data);
		}
		
		boolean isPwdProtected = mSharedPrefs.getBoolean(PREF_ENABLE_PINCODE, false);
		// FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
		if (isPwdProtected) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			if(!mIsFromList) {
				// Protect against close by pressing the Home button
				MemoryBoss memoryBoss = new MemoryBoss();
				registerComponentCallbacks(memoryBoss);
				// The PIN is asked for unless this is a recreation after a configuration change
				// and PinCode does not demand it again.
				if (getLastNonConfigurationInstance() != null && !PinCode.isRequestPinNextTime()) { // Previous instance
																	// unlocked
					System.out.println(">>> Previous instance!!");
				} else {
					System.out.println(">>> NEW instance or requestPin!!");
					String pinCode = mSharedPrefs.getString(PREF_PINCODE_VALUE, "");
					PinCode.requestPincode(this, this.getString(R.string.enter_pin), pinCode);
				}
			}
		}
		
		mEditorNote.setSelection(mEditorNote.getText().length());

		// Assign buttons
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mButtonOk = (ImageButton) findViewById(R.id.button_ok);
			mButtonOk.setOnClickListener(this);
			mButtonClear = (ImageButton) findViewById(R.id.button_clear);
			mButtonClear.setOnClickListener(this);
			mButtonMore = (ImageButton) findViewById(R.id.button_more);
			mButtonMore.setOnClickListener(this);
			mTvCurrentPage = (TextView) findViewById(R.id.tv_current_page);
			mTvCurrentPage.setVisibility(View.INVISIBLE);
		}

		mButtonNext = (ImageButton) findViewById(R.id.button_next);
		mButtonNext.setOnClickListener(this);
		// The page arrows stay hidden until updatePageNavigation runs after the load.
		mButtonNext.setVisibility(View.INVISIBLE);

		mButtonPrev = (ImageButton) findViewById(R.id.button_prev);
		mButtonPrev.setOnClickListener(this);
		mButtonPrev.setVisibility(View.INVISIBLE);

		mFlipper = (ViewFlipper) findViewById(R.id.vf_note);
		mAdView = (AdView) findViewById(R.id.adView);
		
		// The banner stays hidden until onAdLoaded reports a filled ad.
		mAdView.setVisibility(View.GONE);
		if(!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			
			mNumExecs = mSharedPrefs.getInt("num_execs", 0);
			// The purchase screen opens each time the count is a multiple of the threshold, and
			// the threshold then doubles: at 25 it becomes 50, and at 50 it becomes 100.
			int nextMessage = mSharedPrefs.getInt("next_message", 25);
			
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			
			// The counter is incremented before storing, so the first launch stores 1.
			editor.putInt("num_execs", ++mNumExecs);
			if(mNumExecs % nextMessage == 0) {
				editor.putInt("next_message", nextMessage*2);
				startActivity(new Intent(this, BillingActivity.class));
			}	
			editor.commit();
			
			// The interstitial is preloaded only for notes opened from the list.
			if(mNumExecs > MIN_NUM_EXECS_FOR_INT && (mNumExecs % NUM_EXECS_FOR_INT == 0) && mIsFromList)
				initAdmobInterstitial();
			
			AppBrain.init(this);		
			
			// Rereads the committed count, which equals mNumExecs; the banner is requested only
			// from the third launch on.
			int currNumExecs = mSharedPrefs.getInt("num_execs", 0);
			if(currNumExecs > 2) {
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("49E513FE5B02EABBE84F616BA922FD60").build();
				mAdView.loadAd(adRequest);
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						mAdView.setVisibility(View.VISIBLE);
						mIsAdLoaded = true;
					}
	
					@Override
					public void onAdFailedToLoad(int errorCode) {
						mAdView.setVisibility(View.GONE);
						mIsAdLoaded = false;
					}
				});
			}
			
			
			// Hides a loaded banner while the keyboard is up and shows it again when the keyboard
			// closes.
			KeyboardUtil.setKeyboardVisibilityListener(this, new KeyboardVisibilityListener() {
			    @Override
			    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
			        if(mAdView != null && mIsAdLoaded) {
			        	if(keyboardVisible) 
			        		mAdView.setVisibility(View.GONE);
			        	 else  
			        		mAdView.setVisibility(View.VISIBLE);
			        }
			    }
			});
		}

		// After a configuration change isNewActivity is false, so this only refreshes the page
		// navigation.
		getNoteFromDb();

		// These views are used by showAlarmView, which runs from onResume after onCreate has
		// assigned them.
		mLayoutAlarm = findViewById(R.id.layout_alarm);
		mTvAlarm = (TextView) findViewById(R.id.tv_note_alarm);
	}

	/**
	 * Updates size, color and style of the note
	 */
	private void updateNoteLayout() {
		// Maps the font size to a text appearance style and the layout position to an index into
		// the note drawables.
		int textAppearance = Utils.getTextAppearance(mCurrentFontSize);
		int drawablePos = Utils.getDrawablePosByLayoutPos(mCurrentNoteLayout);
		
		mEditorNote.setTextAppearance(this, textAppearance);
		mEditorNote.setGravity(Utils.getGravityFromTextAlign(mCurrentTextAlign));
		mEditorNote.setBackgroundResource(Utils.getNoteDrawable().get(drawablePos));
		mEditorNote.setText(getVisiblePage());
		// The color is set after setTextAppearance because that call can apply its own text color.
		mEditorNote.setTextColor(this.mCurrentFontColor);
		mEditorNote.setTypeface(Typefaces.getByFontName(getApplicationContext(), mFont));
		
		Utils.setEditTextPaddingForDesign(mEditorNote, mCurrentNoteLayout);
	}

	/**
	 * Compares original note with the new value and returns true if it was modified
	 * 
	 * @return true if original note was modified
	 */
	private boolean isModifiedNote() {
		// onBackPressed calls setNotePages before this, so the list already holds the editor text.
		// Example: for a new note, the original is "" and an empty editor encodes to " ", so the
		// note is not counted as modified.
		String encodedPages = getEncodedNotePages();
		return !((mOriginalRawNote.length() == 0 && encodedPages.equals(" ")) || mOriginalRawNote.equals(encodedPages));
	}

	@Override
	public void onBackPressed() {
		// The launching intent is reused as the result, with EXTRA_NOTHING_DONE set before any
		// dialog appears.
		Intent resultIntent = getIntent();
		// Only tagging counts as something done here; edits are checked separately below.
		boolean somethingDone = hasBeenTagged;
		setNotePages();
		resultIntent.putExtra(EXTRA_NOTHING_DONE, !somethingDone);
		setResult(RESULT_OK, resultIntent);

		final boolean isModifiedAlarm;
		// The alarm counts as modified when one appeared where there was none, or when the
		// original differs from the current value, including a current value of null.
		if ((mOriginalRawAlarm == null && mRawAlarm != null) || (mOriginalRawAlarm != null && !mOriginalRawAlarm.equals(mRawAlarm))) {
			isModifiedAlarm = true;
		} else {
			isModifiedAlarm = false;
		}

		final boolean isModifiedNote = isModifiedNote();

		// The "No" button has no listener, so it only closes the dialog and the activity stays
		// open.
		if (isModifiedNote || isModifiedAlarm || hasBeenTagged) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.unsaved_changes)).setCancelable(false)
					.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving without saving puts back the original alarm preference, or
							// deletes it and its list entry when there was none. It then
							// unschedules the alarm that is currently set and schedules the
							// original again when it is active.
							if (isModifiedAlarm) {
								SharedPreferences.Editor editor = mSharedPrefs.edit();
								String alarmPrefId = Utils.getAlarmPrefId(mCurrentWidgetId);

								if (mOriginalRawAlarm == null) {
									editor.remove(alarmPrefId);
									AlarmListManager.removeAndSave(mSharedPrefs, mCurrentWidgetId);
								} else {
									editor.putString(alarmPrefId, mOriginalRawAlarm);
								}
								editor.commit();

								if (mRawAlarm != null) {
									Alarm alarm = Alarm.fromString(mRawAlarm);
									ReminderActivity.unscheduleAlarm(QuickNote.this, alarm.getNotificationId(), alarm.getId());
								}
								Alarm original = mOriginalRawAlarm == null ? null : Alarm.fromString(mOriginalRawAlarm);
								if (original != null && original.isActive()) {
									ReminderActivity.scheduleAlarm(QuickNote.this, original);
									AlarmListManager.addAndSave(mSharedPrefs, mCurrentWidgetId);
								}
							}
							// The interstitial check runs before finishing on both paths.
							maybeShowInterstitial();
							finish();
						}
					}).setNegativeButton(this.getString(R.string.no), null);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			maybeShowInterstitial();
			finish();
		}
	}
	
	private void maybeShowInterstitial() {
		// This is the same condition onCreate uses to preload the AdMob interstitial.
		if(!PurchaseManager.isPremiumVersion(getApplicationContext()) && 
				mNumExecs > MIN_NUM_EXECS_FOR_INT && (mNumExecs % NUM_EXECS_FOR_INT == 0) && mIsFromList) {
			
			if(mInterstitial != null && mInterstitial.isLoaded())			
				mInterstitial.show();
			else {
				// If the AdMob interstitial was not created or has not loaded, the AppBrain
				// interstitial is shown instead.
				InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE)
					.show(this);
			}
		}
	}

	private void deleteBackupFiles() {
		FilenameFilter fnf = new FilenameFilter()
		{
		    @Override
		    public boolean accept(File dir, String name)
		    {
		        // Matches names made of the file name prefix, any characters, and then the backup
		        // text extension, all inside the app's private files directory.
		        return name.matches(Utils.getFileNamePrefix(QuickNote.this) + 
		        					"(.)*" + 
		        					BACKUP_FILE_EXT_TXT);
		    }
		};

		String[] files = getFilesDir().list(fnf);
		for (int i = 0; i < files.length; i++) {
			deleteFile(files[i]);
		}
	}

	@Override
	public void onResume() {

		// showAlarmView runs on every resume, so an alarm set in ReminderActivity is shown and
		// mRawAlarm is refreshed for the comparison on Back.
		if(mSharedPrefs != null) {
			showAlarmView();
					
			Notifications.updateFromPreferences(getApplicationContext(), mSharedPrefs);
			
			String newFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);
			// The typeface is replaced only when the font preference has changed since it was last
			// read.
			if(mFont != null && mEditorNote != null && !mFont.equals(newFont)) {
				mFont = newFont;
				mEditorNote.setTypeface(Typefaces.getByFontName(getApplicationContext(), mFont));
			}
			
			if(mEditorNote != null) {
				boolean spellCheck = mSharedPrefs.getBoolean(PREF_SPELL_CHECK, true);
				if(spellCheck)
					mEditorNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				else 
					mEditorNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | 
							InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}
		
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// This runs on every destroy, including one caused by rotation.
		deleteBackupFiles(); // Clean pending temp files
		unbindDrawables(findViewById(R.id.layout_main));
		System.gc();
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback, and removes
	 * a group's children only after they have been visited.
	 */
	protected void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Used to preserve note setup information across screen orientation changes
	 * and avoid writing/reading to memory if it's not necessary.
	 */
	private class ConfigData {
		public int currentWidgetId;
		public int currentNoteLayout;
		public int currentFontSize;
		public int currentFontColor;
		public int isWidget;
		public int currentTextAlign;
		public int currentPage;
		public int background;
		public int textAppearance;
		public boolean isNewActivity;
		public boolean isFromList;
		public String originalRawNote;
		public String originalRawAlarm;
		public ArrayList<String> listNotePages;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passing false for saveInDb only refreshes the widget and writes nothing to the database.
		saveNoteAndUpdateWidget(false, false); // Just save in temp memory
		int drawablePos = Utils.getDrawablePosByLayoutPos(mCurrentNoteLayout);
		// When the current page is past the end of the list, the editor text is not stored.
		if (mListNotePages.size() < mCurrentPage) {
			// Do nothin'
		} else {
			mListNotePages.set(mCurrentPage - 1, mEditorNote.getText().toString());
		}
		ConfigData data = new ConfigData();
		data.currentWidgetId = mCurrentWidgetId;
		data.currentNoteLayout = mCurrentNoteLayout;
		data.currentFontSize = mCurrentFontSize;
		data.isWidget = mIsWidget;
		data.currentTextAlign = mCurrentTextAlign;
		data.currentPage = mCurrentPage;
		data.textAppearance = Utils.getTextAppearance(mCurrentFontSize);
		data.background = Utils.getNoteDrawable().get(drawablePos);
		data.currentFontColor = mCurrentFontColor;
		data.isNewActivity = isNewActivity;
		data.isFromList = mIsFromList;
		// The copy keeps later changes in the instance being destroyed from reaching the new one.
		data.listNotePages = (ArrayList<String>) mListNotePages.clone();
		data.originalRawNote = mOriginalRawNote;
		data.originalRawAlarm = mOriginalRawAlarm;
		return data;
	}

	/**
	 * Restores the note configuration (attributes) during orientation changes,
	 * so you don't need to do additional DB calls.
	 * 
	 * @param c
	 */
	public void restoreConfigData(ConfigData c) {
		// mFont is not carried over; onCreate has already reread it from preferences before
		// calling this.
		mCurrentWidgetId = c.currentWidgetId;
		mCurrentNoteLayout = c.currentNoteLayout;
		mCurrentFontSize = c.currentFontSize;
		mIsWidget = c.isWidget;
		mCurrentTextAlign = c.currentTextAlign;
		mCurrentFontColor = c.currentFontColor;
		mCurrentPage = c.currentPage;
		// The retained list is adopted as is, not copied again.
		mListNotePages = c.listNotePages;
		isNewActivity = c.isNewActivity;
		mOriginalRawNote = c.originalRawNote;
		mOriginalRawAlarm = c.originalRawAlarm;
		int textAppearance = c.textAppearance;
		int background = c.background;
		mIsFromList = c.isFromList;

		mEditorNote.setBackgroundResource(background);
		mEditorNote.setTextAppearance(this, textAppearance);
		mEditorNote.setText(getVisiblePage());
		mEditorNote.setTextColor(mCurrentFontColor);
		mEditorNote.setGravity(Utils.getGravityFromTextAlign(mCurrentTextAlign));
		
		mEditorNote.setTypeface(Typefaces.getByFontName(getApplicationContext(), mFont));
		
		Utils.setEditTextPaddingForDesign(mEditorNote, mCurrentNoteLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are only logged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CONFIG_NOTE:
				Log.d(TAG, "REQUEST_CONFIG_NOTE !!!! " + resultCode);
				configCurrentNote(data);
				break;
			case REQUEST_FILL_WITH_EXISTING_NOTE:
				// Only the editor text changes; the page list picks it up the next time
				// setNotePages runs.
				String contents = data.getStringExtra(EXTRA_NOTE_CONTENTS);
				mEditorNote.setText(contents);
				break;
			default:
				Log.e(TAG, "Unknown request code!");
				break;
			}
		} else {
			Log.d(TAG, "Result code = " + resultCode);

		}

	}

	/**
	 * Updates widget and note modification preferences
	 * 
	 * @param data
	 */
	private void configCurrentNote(Intent data) {
		increaseActionCount();
		// The new layout, size and alignment are applied and then saved to the database and widget
		// without closing the activity.
		mCurrentNoteLayout = data.getIntExtra(EXTRA_NOTE_LAYOUT, DEFAULT_NOTE_LAYOUT);
		mCurrentFontSize = data.getIntExtra(EXTRA_FONT_SIZE, DEFAULT_FONT_SIZE);
		mCurrentTextAlign = data.getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);
		updateNoteLayout();
		saveNoteAndUpdateWidget(false, true);
	}

	/**
	 * Commits current page text to the list of pages
	 * 
	 */
	private void setNotePages() {
		// With an empty list, the editor text becomes page 1.
		if (mListNotePages.size() == 0) {
			mListNotePages.add(mEditorNote.getText().toString());
		} else {
			// Example: with 2 pages and mCurrentPage 3, the page is clamped to 2 and page 2 takes
			// the editor text.
			if (mCurrentPage > mListNotePages.size()) {
				// Adjust page if it is over the range
				mCurrentPage = mListNotePages.size();
			}
			mListNotePages.set(mCurrentPage - 1, mEditorNote.getText().toString());
		}
	}

	/**
	 * Performs the Done action: saves the note, updates the widget and
	 * finishes the activity
	 */
	private void handleButtonOkClick() {
		// The interstitial check comes before the pages are committed and saved.
		maybeShowInterstitial();
		setNotePages();
		// A Back that was answered "no" has already set the launching intent as the result.
		getIntent().putExtra(EXTRA_NOTHING_DONE, false);
		boolean finishActivity = true;
		boolean saveInDb = true;
		// finishActivity is passed through saveNoteInDb to performBackup.
		this.saveNoteAndUpdateWidget(finishActivity, saveInDb);
	}

	@Override
	public void onClick(View v) {
		// Only the page arrows are handled here; the other actions come through the options menu.
		switch (v.getId()) {
		case R.id.button_next:
			handleNextPageAction();
			break;
		case R.id.button_prev:
			handlePrevPageAction();
			break;
		default:
		}

	}

	/**
	 * Displays next page
	 */
	private void handleNextPageAction() {
		// The editor text is written to the current slot before the view changes, so the edits are
		// kept.
		fixPagesNavigation();
		mListNotePages.set(mCurrentPage - 1, mEditorNote.getText().toString());
		// Example: with 3 pages and page 2 shown, page 3 is loaded and mCurrentPage becomes 3; on
		// the last page nothing changes, but the flipper still animates.
		if (mListNotePages.size() > mCurrentPage) {
			mEditorNote.setText(mListNotePages.get(mCurrentPage));
			mCurrentPage++;
		}

		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.rail));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		mFlipper.showNext();
		updatePageNavigation();
	}

	/**
	 * Displays previous page
	 */
	private void handlePrevPageAction() {
		fixPagesNavigation();
		mListNotePages.set(mCurrentPage - 1, mEditorNote.getText().toString());
		// Page 1 stays as it is, although the animation still plays.
		if (mListNotePages.size() > 1) {
			if (mCurrentPage > 1) {
				mCurrentPage--;
				mEditorNote.setText(mListNotePages.get(mCurrentPage - 1));
			}
		}
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.rail_reverse));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		mFlipper.showPrevious();
		updatePageNavigation();
	}

	/**
	 * Sanitizes the page navigation
	 */
	private void fixPagesNavigation() {
		// A page number below 1 is raised to 1.
		if (mCurrentPage < 1) {
			mCurrentPage = 1;
		}
		int size = mListNotePages.size();
		// An empty list gets one blank page so the set calls that follow have a slot.
		if (size == 0) {
			mListNotePages.add("");
		}
		if (size < mCurrentPage) {
			mCurrentPage = size;
		}
	}

	/**
	 * Updates the page navigation UI
	 */
	private void updatePageNavigation() {
		// Both arrows are shown first and then hidden by the rules below. Example: on page 1 of 3
		// the label is "1/3", the previous arrow is hidden and the next arrow is shown.
		mButtonPrev.setVisibility(View.VISIBLE);
		mButtonNext.setVisibility(View.VISIBLE);

		String sStep = String.valueOf(mCurrentPage) + "/" + String.valueOf(mListNotePages.size());

		if (mCurrentPage == 1) {
			mButtonPrev.setVisibility(View.INVISIBLE);
		}
		if (mCurrentPage == mListNotePages.size()) {
			mButtonNext.setVisibility(View.INVISIBLE);
		}
		if (mCurrentPage > mListNotePages.size()) { // Brute force
			mButtonPrev.setVisibility(View.INVISIBLE);
		}

		// A single page shows no counter and no next arrow.
		if (mListNotePages.size() < 2) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mTvCurrentPage.setVisibility(View.INVISIBLE);				
			} else {
				Utils.setActionBarTitle(this, "");
			}
			mButtonNext.setVisibility(View.INVISIBLE);
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {				
				mTvCurrentPage.setVisibility(View.VISIBLE);
				mTvCurrentPage.setText(sStep);
			} else {
				Utils.setActionBarTitle(this, sStep);
			}
		}
	}

	/**
	 * Splits the stored note based on the pages delimiter
	 * 
	 * @param rawNoteText
	 */
	private void parseNotePages(String rawNoteText) {
		// Appends to the list without clearing it; the only caller is the first load.
		String[] pages = Utils.parseNotePages(rawNoteText);
		for (int i = 0; i < pages.length; i++) {
			mListNotePages.add(pages[i]);
		}
	}

	/**
	 * Converts the pages into one note storage or posting format
	 * 
	 * @return
	 */
	private String getEncodedNotePages() {
		// Empty or null pages are written as one space. Example: ["a", "", "b"] becomes a, a space
		// and b, with NOTE_PAGE_SEP between each and none at the end; an empty list gives "".
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String s : mListNotePages) {
			if (s == null || s.length() == 0)
				s = " ";
			sb.append(s);
			count++;
			if (count < mListNotePages.size()) {
				sb.append(NOTE_PAGE_SEP);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the current page text content
	 * 
	 * @return
	 */
	private String getVisiblePage() {
		// mCurrentPage must be at least 1 whenever it is within the list size, or get would be
		// called with a negative index.
		return (mListNotePages.size() < mCurrentPage) ? "" : mListNotePages.get(mCurrentPage - 1);
	}

	/**
	 * Posts the note to the widget and, if requested, stores it in the DB.
	 * 
	 * @param finishActivity
	 *            passed on to the backup after saving in the DB
	 * @param saveInDb
	 *            true for persistence in local DB
	 */
	private void saveNoteAndUpdateWidget(boolean finishActivity, boolean saveInDb) {
		// The widget text comes from the page list, not the editor, so it shows the text last
		// committed for this page.
		String currentPageContents = getVisiblePage();
		// The color is read back from the editor so that a color picked in the dialog is what gets
		// saved and shown on the widget.
		mCurrentFontColor = mEditorNote.getCurrentTextColor(); // In case the
																// current color
																// is different
																// than the one
																// of the config
																// (dialog)
		if (saveInDb) {
			saveNoteInDb(finishActivity);
		}
		RemoteViews views = QuickNoteWidgetUtil.getWidgetRemoteViews(this, mCurrentWidgetId, mCurrentNoteLayout, mCurrentFontSize, mCurrentTextAlign, mCurrentFontColor,
				mCurrentPage, currentPageContents);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetManager.updateAppWidget(mCurrentWidgetId, views);
	}

	private void deletePage() {
		// The menu shows this action only when there are at least two pages.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.delete_page)).setCancelable(false).setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The current page is removed and the view always goes back to page 1.
				mListNotePages.remove(mCurrentPage - 1);
				mCurrentPage = 1;
				fixPagesNavigation();
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(QuickNote.this, R.anim.grow_from_bottom_long));
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(QuickNote.this, R.anim.shrink_from_top_long));
				mFlipper.showNext();
				mEditorNote.setText(mListNotePages.get(mCurrentPage - 1));
				updatePageNavigation();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Rebuilds the menu so that the delete item's visibility matches the new page
					// count.
					invalidateOptionsMenu();
				}
			}
		}).setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void clearNote() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.clear_dialog)).setCancelable(false).setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the editor is cleared; the stored page changes when the pages are next
				// committed.
				mEditorNote.setText("");
			}
		}).setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setAlarm() {
		Intent i = new Intent(this, ReminderActivity.class);
		i.putExtra(EXTRA_NOTE_ID, mCurrentWidgetId);
		// Only the visible page text is sent to the reminder, not the other pages.
		i.putExtra(EXTRA_ALARM_NOTE_TEXT, mEditorNote.getText().toString());
		i.putExtra(EXTRA_NOTE_LAYOUT, mCurrentNoteLayout);
		i.putExtra(EXTRA_IS_WIDGET, mIsWidget);
		i.putExtra(EXTRA_TEXT_ALIGN, mCurrentTextAlign);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		
		// The Evernote export is offered only in the premium version.
		if(!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			MenuItem itemEvernote = menu.findItem(R.id.save_in_evernote);
			itemEvernote.setVisible(false);
		}

		MenuItem item = menu.findItem(R.id.delete_note_page);
		if (mListNotePages.size() >= 2) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.accept:
			handleButtonOkClick();
			break;
		case R.id.clear:
			this.clearNote();
			break;
		case R.id.add_note_page:
			addPage();
			break;
		case R.id.delete_note_page:
			deletePage();
			break;
		case R.id.copy:
			copyOrCutPage(false);
			break;
		case R.id.cut:
			copyOrCutPage(true);
			break;
		case R.id.paste:
			pasteToPage();
			break;
		case R.id.font_color:
			showFontColorDialog();
			break;
		case R.id.fill_with_existing_note:
			fillWithExistingNote();
			break;
		case R.id.send:
			handleSendAction();
			break;
		case R.id.config_note:
			configNote();
			break;
		case R.id.tag_note:
			openEditTagDialog();
			break;
		case R.id.alarm:
			setAlarm();
			break;
		case R.id.save_in_evernote:
			// The note's tag becomes the Evernote title.
			DBAdapter db = new DBAdapter(this);
			db.open();
			String title = getNoteTag(db);
			db.close();
			
			// The editor text is committed first, because getVisiblePage reads from the list.
			setNotePages();
				
			String text = getVisiblePage();
			EvernoteUtil.newNoteWithContent(this, title, text);
			break;
		case R.id.settings:
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);
			break;
		case R.id.feedback:
			Utils.sendFeedbackEmail(this);
			break;
		case R.id.more_apps:
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(getText(R.string.android_market_link).toString()));
			startActivity(i);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	private void getNoteFromDb() {
		// The query runs on a background thread, and the cursor is read and the editor updated on
		// the main thread in onPostExecute.
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private Cursor c;
			private DBAdapter db;

			@Override
			protected Void doInBackground(Void... params) {
				// When isNewActivity is false, nothing is opened, and onPostExecute only refreshes
				// the navigation.
				if (isNewActivity) {
					db = new DBAdapter(QuickNote.this);
					db.open();
					c = db.getNote(mCurrentWidgetId);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (isNewActivity) {
					// If no row exists, the intent values are kept and mOriginalRawNote stays "".
					if (c.moveToFirst()) {
						mOriginalRawNote = c.getString(c.getColumnIndex(COLUMN_NOTE));
						parseNotePages(mOriginalRawNote);

						mCurrentNoteLayout = c.getInt(c.getColumnIndex(COLUMN_NOTE_LAYOUT));
						mCurrentFontSize = c.getInt(c.getColumnIndex(COLUMN_FONT_SIZE));
						mCurrentFontColor = c.getInt(c.getColumnIndex(COLUMN_FONT_COLOR));
						mCurrentPage = c.getInt(c.getColumnIndex(COLUMN_CURRENT_PAGE));
					}
					c.close();
					db.close();

					int drawablePos = Utils.getDrawablePosByLayoutPos(mCurrentNoteLayout);
					int textAppearance = Utils.getTextAppearance(mCurrentFontSize);
					mEditorNote.setBackgroundResource(Utils.getNoteDrawable().get(drawablePos));
					mEditorNote.setTextAppearance(QuickNote.this, textAppearance);
					
					
					mEditorNote.setTypeface(Typefaces.getByFontName(getApplicationContext(), mFont));				
					mEditorNote.setTextColor(mCurrentFontColor);
					// Shared text replaces the editor contents but not the stored page list.
					if (mShareText != null) {
						mEditorNote.setText(mShareText);
					} else {
						mEditorNote.setText(getVisiblePage());
					}
					mEditorNote.setSelection(mEditorNote.getText().length());
					// Load the note's alarm
					mOriginalRawAlarm = mSharedPrefs.getString(Utils.getAlarmPrefId(mCurrentWidgetId), null);
					// Cleared so that any later recreation skips the reload.
					isNewActivity = false;
				}
				// Runs on both paths, so the page arrows and counter always reflect the current
				// list.
				updatePageNavigation();
			}
		};
		task.execute();
	}

	private void saveNoteInDb(boolean finishActivity) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		// Writes the whole encoded note together with the current style and page, replacing any
		// existing row for this id.
		db.insertOrReplaceNote(mCurrentWidgetId, getEncodedNotePages(), mCurrentNoteLayout, mCurrentFontSize, mCurrentFontColor, mIsWidget, mCurrentTextAlign, mCurrentPage);
		db.close();
		increaseActionCount();
		performBackup(finishActivity);
	}

	/**
	 * Returns "" when the note has no row; the column itself may hold null, which
	 * openEditTagDialog handles.
	 */
	private String getNoteTag(DBAdapter db) {
		Cursor c = db.getNoteTag(mCurrentWidgetId);
		String tag = "";
		if (c.moveToFirst()) {
			tag = c.getString(c.getColumnIndex(COLUMN_NOTE_TAG));
		}
		c.close();
		return tag;
	}

	/**
	 * Opens a particular prompt dialog to set notes tag
	 */
	public void openEditTagDialog() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setPadding(10, 0, 10, 0);

		// This connection stays open while the dialog is up, and each way of leaving the dialog
		// closes it.
		final DBAdapter db = new DBAdapter(this);
		db.open();
		String tag = getNoteTag(db);
		final EditText edit = new EditText(this);
		edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (tag == null)
			tag = "";
		edit.append(tag);
		edit.setHint(R.string.untitled);
		edit.setMaxLines(1);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tag_note);
		dialog.setIcon(R.drawable.ic_action_tag);
		linearLayout.addView(edit);
		dialog.setView(linearLayout);
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface diag, int which) {
				db.close();
				diag.cancel();
			}
		});
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// A result of 0 means no row was updated, so the note is saved first to create its
				// row and the tag update is retried.
				if (db.updateNoteTag(mCurrentWidgetId, edit.getText().toString()) == 0) {
					// Row not found, must be a new note
					saveNoteAndUpdateWidget(false, true);
					db.updateNoteTag(mCurrentWidgetId, edit.getText().toString());
				}
				hasBeenTagged = true;
				db.close();
			}
		});
		// Back or a touch outside cancels with neither button, so the database is closed here too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface diag) {
				db.close();
			}
		});
		dialog.show();
	}

	private void showFontColorDialog() {
		// The picker always starts at black, not at the current color; the choice only recolors
		// the editor until the next save reads it back.
		final ColorPickerDialog d = new ColorPickerDialog(this, Color.BLACK, getString(R.string.font_color));
		d.setAlphaSliderVisible(false);
		d.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentFontColor = d.getColor();
				QuickNote.this.mEditorNote.setTextColor(mCurrentFontColor);
			}
		});
		d.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		d.show();
	}

	private void copyOrCutPage(boolean cut) {
		// Nothing happens when the editor is empty.
		if (this.mEditorNote.getText().length() != 0) {
			int start = mEditorNote.getSelectionStart();
			int end = mEditorNote.getSelectionEnd();

			// The selection ends can be reported in either order, so they are swapped into
			// ascending order.
			if (start > end) {
				int temp = end;
				end = start;
				start = temp;
			}

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			// With no selection, the whole page is copied, and a cut empties it.
			if (start == end) {
				ClipData clip = ClipData.newPlainText("Easypad", mEditorNote.getText());
				clipboard.setPrimaryClip(clip);
				if (cut) {
					mEditorNote.setText("");
				}
			} else {
				ClipData clip = ClipData.newPlainText("Easypad", mEditorNote.getText().subSequence(start, end));
				clipboard.setPrimaryClip(clip);
				if (cut) {
					mEditorNote.getText().delete(start, end);
				}
			}
		}
	}

	private void pasteToPage() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		try {
			// The first clip item is inserted at the selection start; any exception is caught and
			// its stack trace printed.
			if (clipboard.hasPrimaryClip()) {
				int startPaste = mEditorNote.getSelectionStart();
				ClipData clip = clipboard.getPrimaryClip();
				ClipData.Item item = clip.getItemAt(0);
				mEditorNote.getText().insert(startPaste, item.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog to pick up and fill the note with the desired note
	 */
	private void fillWithExistingNote() {
		Intent i = new Intent(this, SimpleQuickNoteList.class);
		// The chosen note's text comes back through onActivityResult under
		// REQUEST_FILL_WITH_EXISTING_NOTE.
		startActivityForResult(i, REQUEST_FILL_WITH_EXISTING_NOTE);
	}

	private void configNote() {
		// The editor text is committed before leaving; the result is applied in configCurrentNote.
		setNotePages();

		Intent i = new Intent(this, QuickNoteWidgetConfigure.class);
		i.putExtra(EXTRA_IS_CONFIG_WIDGET, false);
		i.putExtra(EXTRA_IS_CONFIG_EXISTING, true);
		startActivityForResult(i, REQUEST_CONFIG_NOTE);
	}

	private void addPage() {
		// Commits the current page, then appends a blank page and moves to it: with 2 pages, the
		// list grows to 3 and page 3 is shown.
		setNotePages();
		mListNotePages.add("");
		mCurrentPage = mListNotePages.size();
		mEditorNote.setText("");
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_top_long));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_from_bottom_long));
		mFlipper.showNext();
		updatePageNavigation();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	private void showAlarmView() {
		// The alarm row is shown only for an active alarm whose time is still in the future.
		mRawAlarm = mSharedPrefs.getString(Utils.getAlarmPrefId(this.mCurrentWidgetId), null);
		if (mRawAlarm == null) {
			mLayoutAlarm.setVisibility(View.GONE);
		} else {
			Alarm a = Alarm.fromString(mRawAlarm);
			if(a.isActive() && a.getDate() > System.currentTimeMillis()) {
				String sAlarmDate = Utils.getShortDateTime(a.getDate());
				mLayoutAlarm.setVisibility(View.VISIBLE);
				mTvAlarm.setText(sAlarmDate);
			} else {
				mLayoutAlarm.setVisibility(View.GONE);
			}
		}
	}

	private void handleSendAction() {
		// With one page, the editor text is sent directly without asking.
		if (mListNotePages.size() < 2) {			
			Utils.sendText(this, mEditorNote.getText().toString());
		} else {
			// Ask whether to send the current page or all pages
			AlertDialog.Builder builder = new AlertDialog.Builder(QuickNote.this);
			builder.setTitle(QuickNote.this.getString(R.string.send));
			CharSequence[] items = { QuickNote.this.getString(R.string.current_page), QuickNote.this.getString(R.string.all_pages) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:				
						Utils.sendText(QuickNote.this, mEditorNote.getText().toString());
						break;
					case 1:
						Utils.sendText(QuickNote.this, getPages());
						break;
					default:
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Builds the same structure as getEncodedNotePages but with a readable dashed separator line,
	 * after committing the editor text.
	 */
	private String getPages() {
		StringBuilder sb = new StringBuilder();

		setNotePages();
		int count = 0;
		for (String s : mListNotePages) {
			if (s == null || s.length() == 0)
				s = " ";
			sb.append(s);
			count++;
			if (count < mListNotePages.size()) {
				sb.append("\n----------\n");
			}
		}

		return sb.toString();
	}
}
