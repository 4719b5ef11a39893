package com.mitaria.easypad;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.security.PinCode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
