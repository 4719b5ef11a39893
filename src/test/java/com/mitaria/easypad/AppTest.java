package com.mitaria.easypad;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.security.PinCode;
import com.mitaria.easypad.widget.QuickNoteWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: AsyncTask work runs inline, the app starts unpaid and asks for the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpApp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), false);
		PinCode.requestPinNextTime();
	}

	@After
	public void tearDownApp() {
		PurchaseManager.setPremiumVersion(RuntimeEnvironment.getApplication(), false);
	}

	/**
	 * Runs what is posted to the main thread, AsyncTask results included.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores a note as the editor does, with the default look.
	 */
	protected static void insertNote(int id, String text, int isWidget) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertOrReplaceNote(id, text, 0, 0, 0xFF000000, isWidget, 0, 1);
		db.close();
	}

	/**
	 * Opens the notes list with the launcher's intent.
	 */
	protected static ActivityController<QuickNoteList> launchList() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mitaria.easypad");
		ActivityController<QuickNoteList> c = Robolectric.buildActivity(QuickNoteList.class, launch).setup();
		idle();
		return c;
	}

	/**
	 * The app refreshes the widget of each note it saves or restores: a device ignores ids no
	 * widget holds, Robolectric needs them bound.
	 */
	protected static void allowWidgetUpdates(int... ids) {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		for (int id : ids) {
			shadowOf(manager).bindAppWidgetId(id, new ComponentName(RuntimeEnvironment.getApplication(), QuickNoteWidget.class));
		}
	}
}
