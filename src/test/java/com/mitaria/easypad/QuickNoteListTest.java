package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickNoteListTest {

	@Test
	public void launcherOpensTheNotesList() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mitaria.easypad");
		ActivityController<QuickNoteList> c = Robolectric.buildActivity(QuickNoteList.class, launch).setup();
		ShadowLooper.idleMainLooper();
		shadowOf(Looper.getMainLooper()).idle();
		QuickNoteList list = c.get();
		ListView lv = list.getListView();
		assertNotNull(lv);
		assertEquals(0, lv.getCount());
	}
}
