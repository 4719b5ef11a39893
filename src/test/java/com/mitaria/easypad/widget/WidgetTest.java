/*
 * Drives the note home-screen widgets under Robolectric. Each test places a widget through the
 * shadow AppWidgetManager, runs the widget service the app starts to redraw it, and taps the
 * widget to get the editor intent; the first and third tests also read the stored note row back.
 * The first test goes through the configure screen, the editor and the delete broadcast in that
 * order. The second reads each widget size's receiver entry and provider XML. The third feeds the
 * update service notes with and without a stored row.
 */
package com.mitaria.easypad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.widget.EditText;
import android.widget.TextView;

import com.mitaria.easypad.AppTest;
import com.mitaria.easypad.QuickNote;
import com.mitaria.easypad.QuickNoteWidgetConfigure;
import com.mitaria.easypad.R;
import com.mitaria.easypad.ReminderWidgetSteps;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends AppTest {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

	// Runs the widget updates handed to QuickNoteWidgetService, in order.
	private void runStartedServices() {
		Intent s;
		// Each queued intent is built into a fresh service and given one start command, and the
		// loop only ends once the queue is empty.
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(QuickNoteWidget.QuickNoteWidgetService.class, s).create().startCommand(0, 1);
		}
	}

	private TextView widgetText(int id) {
		// Reads the note text from the view the shadow manager built for that widget id.
		return (TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_tv_note);
	}

	// Taps the widget and returns the intent it starts.
	private Intent tap(int id) {
		widgetText(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void placedWidgetIsConfiguredOpensItsNoteAndKeepsItWhenRemoved() {
		int id = shadowOf(widgets).createWidget(QuickNoteWidget4x2.class, R.layout.main_widget);
		ResolveInfo ri = app.getPackageManager().resolveActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE), 0);
		Intent cfg = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, ri.activityInfo.name);
		// Launched without EXTRA_APPWIDGET_ID, the configure screen must cancel and finish at
		// once.
		QuickNoteWidgetConfigure noId = Robolectric.buildActivity(QuickNoteWidgetConfigure.class, cfg).setup().get();
		assertTrue(noId.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());

		cfg.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The yellow checkbox and the medium text radio are expected below to give layout position
		// (5, 1, 0): colour 5, size 1, alignment 0.
		Intent result = ReminderWidgetSteps.configure(cfg, R.id.cb_color_yellow, R.id.radio_text_medium);
		assertEquals(id, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The widget is only redrawn once its queued service runs, so its text is read after this.
		runStartedServices();
		assertEquals("", widgetText(id).getText().toString());

		Intent open = tap(id);
		assertEquals(QuickNote.class.getName(), open.getComponent().getClassName());
		assertEquals(Utils.getLayoutPosByParams(5, 1, 0), open.getIntExtra("EXTRA_NOTE_LAYOUT", -1));
		ActivityController<QuickNote> editor = Robolectric.buildActivity(QuickNote.class, open).setup();
		idle();
		((EditText) editor.get().findViewById(R.id.edit_note)).setText("fridge list");
		// Accepting saves the text, and the widget text is asserted straight after, with no queued
		// service run in between.
		shadowOf(editor.get()).clickMenuItem(R.id.accept);
		assertEquals("fridge list", widgetText(id).getText().toString());
		ContentValues row = ReminderWidgetSteps.storedNote(id);
		assertEquals(1, (int) row.getAsInteger("is_widget"));
		assertEquals(Utils.getLayoutPosByParams(5, 1, 0), (int) row.getAsInteger("note_color"));

		// Removing the widget keeps the note row but clears its is_widget flag.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, QuickNoteWidget4x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
		row = ReminderWidgetSteps.storedNote(id);
		assertEquals("fridge list", row.getAsString("note"));
		assertEquals(0, (int) row.getAsInteger("is_widget"));
	}

	@Test
	public void everySizeIsAWidgetWhosePlacementOpensTheConfigureScreen() throws Exception {
		Class<?>[] sizes = { QuickNoteWidget1x4.class, QuickNoteWidget2x1.class, QuickNoteWidget3x2.class,
				QuickNoteWidget4x1.class, QuickNoteWidget4x2.class, QuickNoteWidget5x5.class, QuickNoteWidgetSmall.class,
				QuickNoteWidgetMedium.class, QuickNoteWidgetLarge.class, QuickNoteWidgetXLarge.class };
		PackageManager pm = app.getPackageManager();
		List<String> updated = new ArrayList<String>();
		// Every size class must be registered for APPWIDGET_UPDATE broadcasts.
		for (ResolveInfo r : pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0)) {
			updated.add(r.activityInfo.name);
		}
		for (Class<?> size : sizes) {
			assertTrue(size.getName(), updated.contains(size.getName()));
			ActivityInfo info = pm.getReceiverInfo(new ComponentName(app, size), PackageManager.GET_META_DATA);
			XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			// Steps past the parser's start-document event to reach the provider root tag before
			// reading its attributes.
			while (!"appwidget-provider".equals(xml.getName())) {
				xml.next();
			}
			assertEquals(size.getName(), QuickNoteWidgetConfigure.class.getName(), xml.getAttributeValue(ANDROID, "configure"));
		}
	}

	@Test
	public void serviceShowsEmptyNoteWithoutRowAndFirstPagePastTheEnd() {
		int id = shadowOf(widgets).createWidget(QuickNoteWidgetSmall.class, R.layout.main_widget);
		// Drops services queued when the widget was created, so only the update below runs.
		shadowOf(app).clearStartedServices();
		// No row is stored for this id, so the widget shows an empty note and the tap carries the
		// layout position 3 that was passed in.
		QuickNoteWidget.updateAppWidget(app, id, 3, 0, 0);
		runStartedServices();
		assertEquals("", widgetText(id).getText().toString());
		assertEquals(3, tap(id).getIntExtra("EXTRA_NOTE_LAYOUT", -1));

		for (int page = 2; page <= 3; page++) {
			DBAdapter db = new DBAdapter(app);
			db.open();
			// Stores a two-page note with layout 4, the last argument being the current page. Page
			// 2 shows "two", while page 3 is past the end and falls back to page 1, "one".
			db.insertOrReplaceNote(id, "one@@@@@@@@@EASYPAD@@@@@@@@@two", 4, 0, 0xFF000000, 1, 0, page);
			db.close();
			new QuickNoteWidget().onUpdate(app, widgets, new int[] { id });
			runStartedServices();
			assertEquals(page == 2 ? "two" : "one", widgetText(id).getText().toString());
			Intent open = tap(id);
			assertEquals(page == 2 ? 2 : 1, open.getIntExtra("EXTRA_CURRENT_PAGE", -1));
			assertEquals(4, open.getIntExtra("EXTRA_NOTE_LAYOUT", -1));
		}
	}
}
