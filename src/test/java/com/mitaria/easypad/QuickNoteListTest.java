package com.mitaria.easypad;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuickNoteListTest extends AppTest {

	@Test
	public void launcherOpensTheNotesList() {
		insertNote(100000000, "first", 0);
		insertNote(100000001, "second", 0);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mitaria.easypad");
		QuickNoteList list = Robolectric.buildActivity(QuickNoteList.class, launch).setup().get();
		idle();
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
	}
}
