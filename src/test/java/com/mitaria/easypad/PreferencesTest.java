/*
 * Opens the settings screen from the list and checks which settings it shows. It also checks that
 * choosing oldest first reorders the list and that the PIN row opens nothing until the lock is on.
 * openSettings builds Preferences from the intent the list started and returns the fragment's
 * ListView. rows() and click() then work on that adapter by key. The first row's title tells the
 * free screen ("List") from the paid one ("Easypad Pro").
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.util.ThreeItemElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesTest extends LockedAppTest {

	/**
	 * Every setting the app's code reads, in screen order.
	 */
	private static final List<String> KEYS = Arrays.asList("pref_notes_order", "pref_notes_preview",
			"pref_show_creation_time", "pref_font", "pref_show_keyboard", "pref_spell_check",
			"enable_notif", "enable_notif_new", "enable_backup", "backup_freq",
			"pref_enable_pincode", "pref_pincode_value", "pref_reminder_min_interval",
			"pref_alarm_ringtone");

	/**
	 * Taps the settings menu item, builds Preferences from the intent it started, and returns the
	 * fragment's list of rows.
	 */
	private static ListView openSettings(Activity from) {
		shadowOf(from).clickMenuItem(R.id.settings);
		Preferences p = Robolectric.buildActivity(Preferences.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		idle();
		PreferenceFragment f = (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	/**
	 * The first category's title, then the key of every setting shown.
	 */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// Item 0's title is taken whether or not it has a key. Rows without a key, such as
		// categories, are left out of the key list.
		rows.add(((Preference) lv.getAdapter().getItem(0)).getTitle().toString());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String key = ((Preference) lv.getAdapter().getItem(i)).getKey();
			if (key != null) {
				rows.add(key);
			}
		}
		return rows;
	}

	/**
	 * Scans until a key matches, so a missing key runs past the adapter's end and throws. The
	 * preference is returned so callers can reach its dialog.
	 */
	private static Preference click(ListView lv, String key) {
		int i = 0;
		while (!key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) {
			i++;
		}
		lv.performItemClick(null, i, i);
		idle();
		return (Preference) lv.getAdapter().getItem(i);
	}

	private static String note(QuickNoteList list, int pos) {
		return ((ThreeItemElement) list.getListAdapter().getItem(pos)).getTextMiddleFull();
	}

	@Test
	public void settingsFromTheListReorderTheListAndSetThePin() {
		insertNote(100000000, "older", 0);
		// Moving the clock a minute gives the two notes different times and a fixed order.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		insertNote(100000001, "newer", 0);
		ActivityController<QuickNoteList> c = launchList();
		assertEquals("newer", note(c.get(), 0));

		ListView lv = openSettings(c.get());
		List<String> shown = rows(lv);
		assertEquals("List", shown.remove(0));
		assertEquals(KEYS, shown);
		click(lv, "pref_notes_order");
		// Item 1 of the order choice is stored as "Oldest first", which is checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// The PIN row waits for "Lock with PIN": a click on it opens nothing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(lv, "pref_pincode_value");
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		click(lv, "pref_enable_pincode");
		((EditTextPreference) click(lv, "pref_pincode_value")).getEditText().setText("1234");
		// OK on the PIN dialog stores the typed 1234.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Oldest first", prefs().getString("pref_notes_order", null));
		assertEquals("1234", prefs().getString("pref_pincode_value", null));

		// After a full stop and restart, the list shows the oldest note first.
		c.pause().stop().restart().start().resume();
		idle();
		assertEquals("older", note(c.get(), 0));
		// A fresh list launch now asks for the PIN.
		launchList();
		assertNotNull(pinDialog());
	}

	@Test
	public void onlyPaidUsersGetTheProSettings() {
		// The premium flag is set before the list and settings are built.
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), true);
		List<String> shown = rows(openSettings(launchList().get()));
		assertEquals("Easypad Pro", shown.remove(0));
		assertEquals(KEYS, shown);
	}
}
