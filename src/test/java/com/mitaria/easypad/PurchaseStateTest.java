/*
 * Checks how the free and paid states change the app by driving real activities under Robolectric
 * through the launcher, the list menu and the widget entry. Runs are counted in the num_execs
 * preference. Each test seeds that count before launching, so the next screens land on a chosen
 * run. A billing offer is detected from the next intent an activity started, and ads through a
 * shadow that captures the banner's listener. Helpers open the configure screen and imitate the
 * keyboard by shrinking the default display.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers the shadow for every test in the class, so each AdView the app builds records the
 * listener it is given.
 */
@Config(shadows = PurchaseStateTest.ShadowAdView.class)
public class PurchaseStateTest extends LockedAppTest {

	/**
	 * Keeps the listener that the app hands the ad stand-in, so a test can report a loaded ad.
	 */
	@Implements(AdView.class)
	public static class ShadowAdView extends ShadowView {
		/**
		 * Stays null when the app never sets a listener, which is how the tests tell that no
		 * banner was requested.
		 */
		AdListener listener;

		@Implementation
		protected void setAdListener(AdListener l) {
			listener = l;
		}
	}

	/**
	 * The cast holds only because the class-level config installs ShadowAdView for the activity's
	 * banner view.
	 */
	private static AdListener adListener(Activity a) {
		return ((ShadowAdView) Shadow.extract(a.findViewById(R.id.adView))).listener;
	}

	private static final int[] PRO_VIEWS = {R.id.tr_pro_colors1, R.id.tr_pro_colors2, R.id.tr_pro_colors3,
			R.id.tr_pro_colors4, R.id.tr_pro_colors5, R.id.tr_pro_colors6, R.id.radio_text_extra_large,
			R.id.tv_text_extra_large};

	/**
	 * Takes the next intent from the activity's queue of started intents, so a second call sees a
	 * later start. The result is true only when that intent targets the billing screen.
	 */
	private static boolean startedBilling(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i != null && BillingActivity.class.getName().equals(i.getComponent().getClassName());
	}

	/**
	 * Builds a fresh menu and lets the activity fill it, so the result is whatever visibility
	 * onCreateOptionsMenu sets. An id missing from the menu makes findItem return null and the
	 * call fail.
	 */
	private static boolean menuItemShown(Activity a, int id) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu.findItem(id).isVisible();
	}

	/**
	 * Opens the configure screen from the list's add button; returns the visibility of each pro view.
	 */
	private static List<Integer> proViewsOfConfigure(QuickNoteList list) {
		list.findViewById(R.id.button_add_note).performClick();
		ShadowActivity.IntentForResult cfg = shadowOf(list).getNextStartedActivityForResult();
		QuickNoteWidgetConfigure c = Robolectric.buildActivity(QuickNoteWidgetConfigure.class, cfg.intent).setup().get();
		idle();
		List<Integer> shown = new ArrayList<Integer>();
		for (int id : PRO_VIEWS) {
			shown.add(c.findViewById(id).getVisibility());
		}
		return shown;
	}

	/**
	 * The soft keyboard takes the lower 200 pixels of the window, or gives them back.
	 */
	private static void keyboard(Activity a, boolean shown) {
		// The display is set 200 pixels shorter than the decor view, and a global layout is
		// dispatched so any layout listener on that tree compares the two heights again. Passing
		// shown as false restores the full height.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(a.getWindow().getDecorView().getHeight() - (shown ? 200 : 0));
		a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	public void unpaidUserIsOfferedProOnRun25AndFromGetProWithoutProExtras() {
		insertNote(100000000, "first", 0);
		prefs().edit().putInt("num_execs", 23).commit();
		QuickNoteList list = launchList().get();
		QuickNote note = openRow(list, 0).get();
		// 23 was stored, then the list and the editor each count a run, giving 24 and then 25, the
		// run on which the offer appears.
		assertEquals(25, prefs().getInt("num_execs", 0));
		assertTrue(startedBilling(note));
		assertFalse(menuItemShown(note, R.id.save_in_evernote));

		shadowOf(list).clickMenuItem(R.id.get_pro);
		assertTrue(startedBilling(list));
		// 8 is View.GONE: without a purchase, all eight pro views stay hidden on the configure
		// screen.
		assertEquals(Arrays.asList(8, 8, 8, 8, 8, 8, 8, 8), proViewsOfConfigure(list));
	}

	@Test
	public void purchaseScreenComesOnRuns25Then50Then100() {
		insertNote(100000000, "first", 0);
		List<Integer> offered = new ArrayList<Integer>();
		// Each pass stores run - 1 and opens the note once, so that launch is the given run. Only
		// 25, 50 and 100 get the offer, and afterwards next_message holds 200.
		for (int run : new int[] {24, 25, 26, 49, 50, 75, 99, 100}) {
			prefs().edit().putInt("num_execs", run - 1).commit();
			if (startedBilling(openFromWidget(100000000).get())) {
				offered.add(run);
			}
		}
		assertEquals(Arrays.asList(25, 50, 100), offered);
		assertEquals(200, prefs().getInt("next_message", 0));
	}

	@Test
	public void loadedBannerHidesWhileTheKeyboardIsUpFromTheThirdRun() {
		insertNote(100000000, "first", 0);
		QuickNoteList first = launchList().get();
		// The very first run sets no ad listener, so no banner is requested.
		assertNull(adListener(first));
		// With 13 stored, the list becomes run 14 and the editor run 15.
		prefs().edit().putInt("num_execs", 13).commit();
		QuickNoteList list = launchList().get();
		QuickNote note = openRow(list, 0).get();
		for (Activity a : new Activity[] {list, note}) {
			AdView ad = (AdView) a.findViewById(R.id.adView);
			// The banner stays hidden until the ad reports it loaded. It then shows, hides while
			// the keyboard takes 200 pixels, and returns when they are given back.
			assertEquals(View.GONE, ad.getVisibility());
			adListener(a).onAdLoaded();
			assertEquals(View.VISIBLE, ad.getVisibility());
			keyboard(a, true);
			assertEquals(View.GONE, ad.getVisibility());
			keyboard(a, false);
			assertEquals(View.VISIBLE, ad.getVisibility());
		}
		// Run 15 from the list: leaving the editor passes through the interstitial.
		note.onBackPressed();
		assertTrue(note.isFinishing());
	}

	@Test
	public void paidUserGetsProExtrasEvernoteAndNoAdsOrOffers() {
		// Premium is set before any launch, so the run counter stays at 24 and the run-25 offer
		// never comes.
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), true);
		insertNote(100000000, "first", 0);
		prefs().edit().putInt("num_execs", 24).commit();
		QuickNoteList list = launchList().get();
		QuickNote note = openRow(list, 0).get();
		assertFalse(startedBilling(note));
		assertEquals(24, prefs().getInt("num_execs", 0));
		assertTrue(menuItemShown(note, R.id.save_in_evernote));
		assertFalse(menuItemShown(list, R.id.get_pro));
		// No listener on the editor's banner: for a paid user no ad is set up.
		assertNull(adListener(note));
		// 0 is View.VISIBLE: all eight pro views show.
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0), proViewsOfConfigure(list));
	}
}
