/*
 * Activity that lists the stored notes and handles opening, adding, tagging, sharing, deleting,
 * searching, backing up and restoring them. Adding a note takes two activity results in a row: the
 * configuration screen returns REQUEST_CONFIG_NOTE, which reserves a new id and opens the editor
 * as REQUEST_ADD_NOTE. Deletions write through DBAdapter first, then walk the not-yet-refreshed
 * elemsInfo to clear home-screen widgets and cancel reminder alarms, and only then reload the list
 * with updateNoteListFromDb. Startup may secure the window and ask for a PIN, and non-premium
 * users get a banner that hides while the soft keyboard is up.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitaria.ads.AdsListActivity;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.alarm.Alarm;
import com.mitaria.easypad.alarm.ReminderActivity;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.security.PinCode;
import com.mitaria.easypad.util.Backup;
import com.mitaria.easypad.util.KeyboardUtil;
import com.mitaria.easypad.util.KeyboardVisibilityListener;
import com.mitaria.easypad.util.MemoryBoss;
import com.mitaria.easypad.util.Utils;
import com.mitaria.quicknote.domain.NoteInfo;
import com.mitaria.util.fonts.Typefaces;
import com.mitaria.util.notifications.Notifications;

import java.util.Calendar;
import java.util.ListIterator;

public class QuickNoteList extends AdsListActivity {
	
	/**
	 * Floating add button, wired in initActivity, so it is looked up again whenever the layout is
	 * rebuilt.
	 */
	private ImageButton mBtnAddNote;
	/**
	 * Font name in effect when the layout was last built; onResume compares it with the preference
	 * to decide whether to rebuild the screen.
	 */
	private String mFont;
	private AdView mAdView;
	/**
	 * Set only by the ad listener; the keyboard listener shows the banner again only when this is
	 * true, so a failed or pending ad stays hidden.
	 */
	private boolean mIsAdLoaded = false;

	/**
	 * Asks for confirmation and deletes all notes, or all notes except widgets.
	 */
	private void deleteAllNotes(final boolean alsoWidgets) {
		// With alsoWidgets false, notes shown as widgets survive, and the loop below skips them so
		// their widgets and alarms stay as they are.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(alsoWidgets ? R.string.delete_all_notes_warning
				: R.string.delete_all_notes_except_widgets_warning))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DBAdapter db = new DBAdapter(QuickNoteList.this);
				db.open();
				if(alsoWidgets) {
					db.deleteAllNotes();
				} else {
					db.deleteAllNotesExceptWidgets();
				}
				db.close();

				// The in-memory list must be walked before updateNoteListFromDb below replaces it,
				// since it is the only record of which notes were just removed.
				increaseActionCount();

				//Remove the alarms of the deleted notes, and clear their widgets.
				ListIterator<NoteInfo> it = elemsInfo.listIterator();
				while(it.hasNext()) {
					NoteInfo info = it.next();
					// Keeps the widgets of surviving notes; for example, with alsoWidgets false a
					// widget note is skipped entirely, while a plain note still loses its alarm.
					if((info.isWidget == IS_WIDGET_TRUE) && (!alsoWidgets)) {
						continue;
					}
					if(info.isWidget == IS_WIDGET_TRUE) {
						updateWidget(info);
					}
					deleteAlarmForNote(info.id);
				}

				maybeShowAdmobInterstitial();
				updateNoteListFromDb(false, null);
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Any non-null value works here: on a configuration change getLastNonConfigurationInstance
		// then returns non-null, which onCreate uses to tell a recreated activity from a fresh
		// launch.
		return new Object();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isPwdProtected = mSharedPrefs.getBoolean(PREF_ENABLE_PINCODE, false);

		if (isPwdProtected) {
			MemoryBoss memoryBoss = new MemoryBoss();
			registerComponentCallbacks(memoryBoss);

			// FLAG_SECURE is only set when a PIN is enabled, so a protected list is kept out of
			// screenshots and the recent-apps thumbnail.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

			// A rotation does not ask for the PIN again unless PinCode.isRequestPinNextTime() says
			// so; a fresh launch always asks, using the stored PIN value.
			if((getLastNonConfigurationInstance() != null) && (!PinCode.isRequestPinNextTime())){
				//Previous instance
				System.out.println(">>> Previous instance!!");

			}else {
				//New instance or request pin.
				System.out.println(">>> NEW instance or requestPin!!");
				String pinCode = mSharedPrefs.getString(PREF_PINCODE_VALUE, "");
				PinCode.requestPincode(this, getString(R.string.enter_pin), pinCode);
			}
		}

		mAdView = (AdView) findViewById(R.id.adView);
		// The banner starts hidden and becomes visible only from onAdLoaded, so non-premium users
		// without a loaded ad see no empty space.
		mAdView.setVisibility(View.GONE);

		if(!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			// No ad is requested on the first run: mNumExecs must differ from 1 and the stored
			// num_execs count must exceed 1.
			if(mNumExecs != 1 && mSharedPrefs.getInt("num_execs", 0) > 1) {
				AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("49E513FE5B02EABBE84F616BA922FD60")
				.build();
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
			
			//Hide mAdView when the soft keyboard is visible
			KeyboardUtil.setKeyboardVisibilityListener(this, new KeyboardVisibilityListener() {
				@Override
				public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
					// The banner is toggled only when an ad is loaded and the list is not empty,
					// so keyboard changes never reveal a banner that was never shown.
					if((mAdView != null) && (elems.size() > 0) && (mIsAdLoaded)){
						if(keyboardVisible) {
							mAdView.setVisibility(View.GONE);
						}
						else {
							mAdView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

		// The launch intent can itself be a search, so it goes through the same path as intents
		// delivered later to onNewIntent.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Only ACTION_SEARCH is acted on; the query filters the reloaded list, and any other
		// intent leaves the list as it is.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			updateNoteListFromDb(false, query);
		}
	}

	@Override
	protected void initActivity() {
		// Also called from onResume when the font changes, which inflates the layout again and
		// re-attaches both listeners to the new views.
		setContentView(R.layout.quicknote_list);
		mFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);

		getActionBar().setDisplayShowTitleEnabled(false);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				return onLongListItemClick(v, pos, id);
			}
		});

		//Handle the button onClick event.
		mBtnAddNote = (ImageButton)findViewById(R.id.button_add_note);
		mBtnAddNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionButtonAddNote();
			}
		});
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		if(mSharedPrefs != null) {
			//Manage the QuickNote list and New QuickNote notifications
			Notifications.updateFromPreferences(getApplicationContext(), mSharedPrefs);

			String newFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);
			// With mFont still null, nothing is rebuilt; with a changed font, mFont is updated
			// before initActivity so the next resume does not rebuild again.
			if((mFont != null) && (!mFont.equals(newFont))) {
				mFont = newFont;
				initActivity();
			}
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // Runs after super.onDestroy, detaching drawables and child views so the old view tree can
	    // be collected.
	    unbindDrawables(findViewById(R.id.layout_quicknote_list));
	    System.gc();
	}
	
	/**
	 * Called when you long-touch a ListItem (note).
	 * 
	 * @param v The TextView that was long-clicked
	 * @param pos The position of that view in the list
	 * @param id The row id of the item that was long-clicked
	 */
	protected boolean onLongListItemClick(View v, final int pos, long id) {
		
		//Items
		final CharSequence[] items = {
				getString(R.string.list_delete_note),
				getString(R.string.list_add_title),
				getString(R.string.list_share)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.list_note_options));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the items array: 0 deletes, 1 edits the title (tag), 2 shares.
				switch(which) {
					case 0:
						deleteNote(pos);
						break;
					case 1:
						//Open edit tag.
						int noteId = mArrayAdapter.getItem(pos).getNoteId();
						String tag = mArrayAdapter.getItem(pos).getTextTop();

						// A missing title becomes an empty string; openEditTagDialog saves only
						// when the old tag is non-null, so without this an untitled note could
						// never get a title.
						if(tag == null) {
							tag = "";
						}

						openEditTagDialog(noteId, tag);
						break;
					case 2:
						//Share
						String noteTag = mArrayAdapter.getItem(pos).getTextTop();

						String text = mArrayAdapter.getItem(pos).getTextMiddleFull();

						// The title is put before the body with a blank line between; for example,
						// tag "Shop" and text "milk" give "Shop\n\nmilk", and an empty tag sends
						// the body alone.
						if((noteTag != null) && (noteTag.length() > 0)) {
							text = noteTag + "\n\n" + text;
						}

						Utils.sendText(QuickNoteList.this, text);
						break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		// Returning true consumes the long press, so onListItemClick does not also open the note.
		return true;
	}
	
	/**
	 * Open an edit dialog box to allow the user to change the title.
	 */
	public void openEditTagDialog(final int noteId, final String tag) {

	    LinearLayout linearLayout = new LinearLayout(this);
	    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    linearLayout.setPadding(10, 0, 10, 0);
	    
        final EditText edit = new EditText(this);
        edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
	    if(tag != null) {
	    	// append rather than setText puts the cursor after the existing title, ready for
	    	// editing.
	    	edit.append(tag);
	    }
	    
        edit.setHint(R.string.untitled);
	    edit.setMaxLines(1);

	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

	    dialog.setTitle(R.string.tag_note);
	    dialog.setIcon(R.drawable.ic_action_tag);

	    linearLayout.addView(edit);
	    dialog.setView(linearLayout);

	    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface diag, int which) {
	    		diag.cancel();
	    	}
	    });

	    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int which) {
	        	String newTag = edit.getText().toString();
	        	// getText().toString() never returns null, so in practice this writes only when
	        	// the text changed; an unchanged title skips both the database write and the
	        	// reload, but the interstitial check still runs.
	        	if((tag != null) && (newTag != null)
	        			&& (!tag.equals(newTag))) {
	        		DBAdapter db = new DBAdapter(QuickNoteList.this);
	        		db.open();
	        		db.updateNoteTag(noteId, newTag);
	        		db.close();

	        		//Update the database and the list.
					updateNoteListFromDb(false, null);
	        	}
				maybeShowAdmobInterstitial();
	        }
	    });

	    dialog.show();
	}
	
	private void unbindDrawables(View view) {
	    if (view != null) {
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);    
		    }
		    // AdapterView does not support removeAllViews, so list views are left intact; other
		    // view groups are emptied after their children are handled.
		    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
	    }
	}
	
	private void deleteNote(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_note))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DBAdapter db = new DBAdapter(QuickNoteList.this);
				db.open();
				// The note is taken from elemsInfo at the position captured when the dialog
				// opened, so elemsInfo must still match the adapter positions when the user
				// confirms.
				NoteInfo info = elemsInfo.get(pos);
				db.deleteNote(info.id);
				db.close();
				
				//Update data widget.
				if(info.isWidget == IS_WIDGET_TRUE) {
					updateWidget(info);
				}

				deleteAlarmForNote(info.id);

				increaseActionCount();
				updateNoteListFromDb(false, null);
				maybeShowAdmobInterstitial();
			}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The note id is used directly as the app widget id, and info.color selects the layout, so the
	 * cleared widget keeps its colour but shows empty black text.
	 */
	private void updateWidget(NoteInfo info) {
		//Clear the text of the widget.
		RemoteViews views = new RemoteViews(getPackageName(), 
				Utils.getNoteLayout().get(info.color));
    	views.setTextViewText(R.id.widget_tv_note, "");
		views.setTextColor(R.id.widget_tv_note, Color.BLACK);
		
		//Update widget.
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(info.id, views);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes elemsInfo, which must stay aligned with the adapter rows; the extras
		// copy the stored layout, font, widget flag and alignment so the editor opens with the
		// note's settings.
		if(v != null) {
			NoteInfo info = elemsInfo.get(position);

			Intent i = new Intent(QuickNoteList.this, QuickNote.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.id);
			i.putExtra(EXTRA_NOTE_LAYOUT, info.color);
			i.putExtra(EXTRA_FONT_SIZE, info.font);
			i.putExtra(EXTRA_IS_WIDGET, info.isWidget);
			i.putExtra(EXTRA_TEXT_ALIGN, info.textAlign);
			i.putExtra(EXTRA_EDIT_FROM_LIST, true);
			// Opening an existing note uses REQUEST_EDIT_NOTE, so the list is refreshed on return unless
			// the editor reports EXTRA_NOTHING_DONE.
			startActivityForResult(i, REQUEST_EDIT_NOTE);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_list, menu);
		
		// Premium users never see the purchase entry.
		if(PurchaseManager.isPremiumVersion(getApplicationContext())) {
			MenuItem item = menu.findItem(R.id.get_pro);
			item.setVisible(false);
		}

		// Associate searchable configuration with the SearchView
		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchViewMenuItem = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
		searchView.setSearchableInfo(
				searchManager.getSearchableInfo(getComponentName()));

		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		//Set the background of SearchView.
		// Get the target id and view
		int id = searchView.getContext().getResources()
			.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(id);

		if (searchPlate!=null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
			
			// Get the search text field id
			int searchTextId = searchPlate.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
			
			// Get the search text
			TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
			
			if (searchText!=null) {
			    // Set the background
				searchText.setBackgroundResource(R.drawable.edit_text);
			}
		}
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	        @Override
	        public boolean onQueryTextSubmit(String query) {
	        	searchView.clearFocus();
	            // Returning false lets SearchView send its ACTION_SEARCH intent, which comes back
	            // through onNewIntent and handleIntent to filter the list.
	            return false;
	        }

	        @Override
	        public boolean onQueryTextChange(String newText) {
	        	// Clearing the search box reloads the unfiltered list without waiting for a
	        	// submit.
	        	if(newText.length() == 0) {
					updateNoteListFromDb(false, null);
				}
	        	return false;
	        }
		});

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess = true;
		switch (item.getItemId()) {
			case R.id.settings:
				Intent i = new Intent(this, Preferences.class);
				startActivity(i);
				break;
			case R.id.feedback:
				Utils.sendFeedbackEmail(this);
				break;
			case R.id.more_apps:
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getText(R.string.android_market_link).toString()));
				startActivity(i);
				break;
			case R.id.delete_one:
				Utils.showInfoDialog(this, R.string.help_text_delete);
				break;
			case R.id.delete_all_except_widgets:
				deleteAllNotes(false);
				break;
			case R.id.delete_all:
				deleteAllNotes(true);
				break;
			case R.id.restore_backup:
				actionButtonRestoreBackup();
				break;
			case R.id.get_pro:
				actionButtonPro();
				break;
			case R.id.backup:
				// Both backups use the saved sort order, falling back to
				// PREF_NOTES_ORDER_VAL_DEFAULT, so the exported notes keep the order seen in the
				// list.
				String notesOrder = mSharedPrefs.getString(PREF_NOTES_ORDER, 
						PREF_NOTES_ORDER_VAL_DEFAULT);
				Backup.doEmailBackup(this, notesOrder);
				Backup.doAutomaticBackup(this, false, notesOrder);
				break;
			default:
				isSuccess = super.onOptionsItemSelected(item);
				break;
		}
		return isSuccess;
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean nothingDone;
		
		// An existing note (REQUEST_EDIT_NOTE) and a restored backup are handled by the default
		// branch.
		switch(requestCode) {
			//New note.
			case REQUEST_CONFIG_NOTE:
				// Only RESULT_OK continues, and data is read without a null check, so the
				// configuration screen must return its extras when it succeeds.
				if(resultCode == RESULT_OK) {
					increaseActionCount();

					int color = data.getIntExtra(EXTRA_NOTE_LAYOUT, DEFAULT_NOTE_LAYOUT);
					int font = data.getIntExtra(EXTRA_FONT_SIZE, DEFAULT_FONT_SIZE);
					int textAlign = data.getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);
					
					// Reserves an id from a counter in preferences, for example stored 5 gives the
					// new note id 5 and stores 6; it is committed before the editor starts, so the
					// next addition cannot reuse it.
					int newId = mSharedPrefs.getInt(PREF_NOTE_ID, PREF_NOTE_ID_DEFAULT);
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putInt(PREF_NOTE_ID, (newId + 1));
					editor.commit();

					Intent i = new Intent(QuickNoteList.this, QuickNote.class);
					i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newId);
					i.putExtra(EXTRA_NOTE_LAYOUT, color);
					i.putExtra(EXTRA_FONT_SIZE, font);
					i.putExtra(EXTRA_IS_WIDGET, IS_WIDGET_FALSE);
					i.putExtra(EXTRA_TEXT_ALIGN, textAlign);
					i.putExtra(EXTRA_EDIT_FROM_LIST, true);
					startActivityForResult(i, REQUEST_ADD_NOTE);
				}
				break;
			// Refreshes on any result code, including a cancelled editor, since the new note may
			// already have been saved.
			case REQUEST_ADD_NOTE:
				increaseActionCount();
				updateNoteListFromDb(false, null);
				break;
			//Restore backup and other activities.
			default:
				nothingDone = false;
				// A null result (for example a plain back press) counts as a change and triggers a
				// reload; only an explicit EXTRA_NOTHING_DONE of true skips it.
				if(data != null) {
					nothingDone = data.getBooleanExtra(EXTRA_NOTHING_DONE, false);
				}
				
				if(!nothingDone) {
					increaseActionCount();
					// The first argument is true only for a return from the backup restore screen.
					updateNoteListFromDb(requestCode == REQUEST_RESTORE_BACKUP, null);
				}
				break;
		}
    }
	
	/**
	 * Actions performed when "Add Note" button is clicked.
	 */
	private void actionButtonAddNote() {
		// Opens the configuration screen in list mode rather than widget mode. Its result comes
		// back as REQUEST_CONFIG_NOTE.
		Intent i =  new Intent(QuickNoteList.this, QuickNoteWidgetConfigure.class);
		i.putExtra(EXTRA_IS_CONFIG_WIDGET, false);
		startActivityForResult(i, REQUEST_CONFIG_NOTE);
	}
	
	/**
	 * Actions performed when "Restore Backup" button is clicked.
	 */
	private void actionButtonRestoreBackup() {
		Intent i = new Intent(QuickNoteList.this, BackupFiles.class);
		startActivityForResult(i, REQUEST_RESTORE_BACKUP);
	}
	
	/**
	 * Actions performed when "Pro!" button is clicked.
	 */
	private void actionButtonPro() {
		Intent i = new Intent(QuickNoteList.this, BillingActivity.class);
		startActivity(i);
	}
	
	private void deleteAlarmForNote(int noteId) {
		// Alarms are stored as serialized strings under a per-note key; a note without a reminder
		// has no entry and nothing happens.
		String sAlarm = mSharedPrefs.getString(Utils.getAlarmPrefId(noteId), null);
        
        if(sAlarm != null) {
        	SharedPreferences.Editor editor = mSharedPrefs.edit();
    			String alarmPrefId = Utils.getAlarmPrefId(noteId);
    			// The preference entry is removed before the alarm is unscheduled, using the
    			// notification id and alarm id parsed from the stored string.
    			editor.remove(alarmPrefId);
    			editor.commit();
    				
    			Alarm alarm = Alarm.fromString(sAlarm);
    			ReminderActivity.unscheduleAlarm(QuickNoteList.this, 
    					alarm.getNotificationId(),
        			alarm.getId());
        }
	}
	
	/**
	 * Promotion: enables the pro features when the current date is
	 * inside the promotion period.
	 */
	private void doAppGratis() {
		//If not premium version...
		if(!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			// Both bounds are inclusive: the check passes when the current time is neither before
			// the start nor after the end.
			Calendar cPromoStart = Calendar.getInstance();
			cPromoStart.set(Calendar.YEAR, 2014);
			cPromoStart.set(Calendar.MONTH, Calendar.JUNE);
			cPromoStart.set(Calendar.DAY_OF_MONTH, 18);
			cPromoStart.set(Calendar.HOUR_OF_DAY, 0);
			
			Calendar cPromoEnd = Calendar.getInstance();
			cPromoEnd.set(Calendar.YEAR, 2014);
			cPromoEnd.set(Calendar.MONTH, Calendar.JUNE);
			cPromoEnd.set(Calendar.DAY_OF_MONTH, 24);
			cPromoEnd.set(Calendar.HOUR_OF_DAY, 12);
			
			Calendar cCurrent = Calendar.getInstance();
			
			if((!cCurrent.before(cPromoStart)) && (!cCurrent.after(cPromoEnd))) {
				// Marks the app as premium and stores PREF_IS_APPGRATIS in the default
				// preferences, then shows a dialog whose positive button opens the linked page.
				PurchaseManager.setPremiumVersion(getApplicationContext(), true); 
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	            SharedPreferences.Editor editor = sp.edit();
	            editor.putBoolean("PREF_IS_APPGRATIS", true);
	            editor.commit();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.appgratis_msg))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.appgratis_check), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent("android.intent.action.VIEW", 
								Uri.parse(getText(R.string.appgratis_link).toString()));
						startActivity(i);
					}
				})
				.setNegativeButton(getString(R.string.appgratis_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

}
