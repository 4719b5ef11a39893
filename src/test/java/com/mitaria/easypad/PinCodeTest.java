/*
 * Checks the PIN lock. Before each test a PIN is set and one note is stored. The list hides its
 * contents until the right PIN is entered, stays open across a recreate, and asks again after
 * Home. An editor opened from the unlocked list passes without asking, while one opened from a
 * widget after Home asks.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PinCodeTest extends LockedAppTest {

	@Before
	public void lockWithPin() {
		// Lock on, PIN 1234.
		prefs().edit().putBoolean("pref_enable_pincode", true).putString("pref_pincode_value", "1234").commit();
		insertNote(100000000, "secret", 0);
	}

	/**
	 * The cover view is VISIBLE while locked and GONE once unlocked.
	 */
	private static int hidden(ActivityController<?> c) {
		return c.get().findViewById(R.id.hideContents).getVisibility();
	}

	@Test
	public void listAsksUntilTheRightPinAndAgainAfterHome() {
		ActivityController<QuickNoteList> c = launchList();
		assertEquals(View.VISIBLE, hidden(c));
		// enterPin returns the hint shown before typing, so each hint reports how the previous
		// attempt went.
		assertEquals("Enter your PIN", enterPin("1111"));
		// No code built into the app opens it either
		assertEquals("Wrong PIN, try again", enterPin("1349100416"));
		assertEquals(View.VISIBLE, hidden(c));
		assertEquals("Wrong PIN, try again", enterPin("1234"));
		assertEquals(View.GONE, hidden(c));
		assertNull(pinDialog());

		// A recreate alone does not lock the list again.
		c.recreate();
		idle();
		assertNull(pinDialog());
		assertEquals(View.GONE, hidden(c));

		pressHome(c);
		c.recreate();
		idle();
		assertEquals(View.VISIBLE, hidden(c));
		// Cancelling the PIN dialog finishes the list.
		pinDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void editorFromTheUnlockedListPassesFromAWidgetAfterHomeAsks() {
		ActivityController<QuickNoteList> list = launchList();
		enterPin("1234");
		ActivityController<QuickNote> fromList = openRow(list.get(), 0);
		assertNull(pinDialog());
		assertEquals("secret", ((EditText) fromList.get().findViewById(R.id.edit_note)).getText().toString());

		// Home from the editor also tells the list behind it that the UI is hidden.
		pressHome(fromList, list.get());
		ActivityController<QuickNote> c = openFromWidget(100000000);
		assertEquals(View.VISIBLE, hidden(c));
		assertEquals("Enter your PIN", enterPin("1234"));
		assertEquals(View.GONE, hidden(c));
	}
}
