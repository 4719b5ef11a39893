/*
 * Drives the backup screens end to end under Robolectric. Notes are written straight into the
 * database. The list, editor, backup list, preview and manage screens are each built by hand from
 * the intent the previous screen started, and results are passed back with receiveResult. Helpers
 * read what a screen lists, dump the stored notes, and find files whose names start with "backup_"
 * in the app's files folder and in the SD card folder, so each test checks screens and files side
 * by side.
 */
package com.mitaria.easypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.ExtendedCheckBox;
import com.mitaria.easypad.util.ThreeItemElement;
import com.mitaria.easypad.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J9 to J12: e-mail and automatic backups, restore from the phone or the SD card, managing backups.
 */
public class BackupJobsTest extends AppTest {

	/**
	 * BackupRulesTest also uses this through a static import.
	 */
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Stores a note with its own creation time; the list updates every note's widget after a
	 * restore.
	 */
	static void note(int id, String text, String tag, long minute) {
		// Minutes become milliseconds, so minute 1000 gives 60000000 ms. Distinct minutes give
		// distinct creation times, which decide the order the lists show.
		long created = minute * 60000;
		DBAdapter db = new DBAdapter(ctx());
		db.open();
		// The same instant is stored both as text dates and as the two timestamps.
		db.insertNote(id, text, 0, 1, -16777216, Utils.getLongDateTime(created),
				Utils.getLongDateTime(created), 0, 0, 1, tag, created, created);
		db.close();
		allowWidgetUpdates(id);
	}

	/**
	 * Returns the text each row of a list screen shows. Note rows give their full middle text,
	 * check box rows give their label, and any other item gives its toString, which for backup
	 * file rows is the file name.
	 */
	static List<String> rows(ListActivity a) {
		List<String> rows = new ArrayList<String>();
		ListAdapter ad = a.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof ThreeItemElement) {
				rows.add(((ThreeItemElement) o).getTextMiddleFull());
			} else {
				rows.add(o instanceof ExtendedCheckBox ? ((ExtendedCheckBox) o).getText() : o.toString());
			}
		}
		return rows;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static File sd() {
		return new File(Environment.getExternalStorageDirectory(), "Easypad_Backup");
	}

	/**
	 * Keeps only names starting with "backup_", so other files in the folder are ignored.
	 * File.list gives null for a folder that is missing or is not a directory, and that case
	 * yields an empty array.
	 */
	static String[] backups(File dir) {
		String[] names = dir.list();
		List<String> out = new ArrayList<String>();
		for (String n : names == null ? new String[0] : names) {
			if (n.startsWith("backup_")) {
				out.add(n);
			}
		}
		return out.toArray(new String[0]);
	}

	/**
	 * The stored notes, oldest first: every column, or only the text.
	 */
	static String notes(boolean allColumns) {
		// Rows come out in "Oldest first" order, so the same data always dumps the same way. Each
		// column becomes name=value followed by "|", and each row ends with a newline; with only
		// the text kept, a note gives, for example, "note=plan B|\n".
		DBAdapter db = new DBAdapter(ctx());
		db.open();
		Cursor c = db.getAllNotes("Oldest first");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (allColumns || c.getColumnName(i).equals("note")) {
					sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append('|');
				}
			}
			sb.append('\n');
		}
		c.close();
		db.close();
		return sb.toString();
	}

	/**
	 * Launches the list, taps the backup menu item and runs the posted work, so callers can read
	 * the intents it started.
	 */
	private static QuickNoteList backUpFromList() {
		QuickNoteList list = launchList().get();
		shadowOf(list).clickMenuItem(R.id.backup);
		idle();
		return list;
	}

	/**
	 * which is one of the DialogInterface button constants; idle runs what the click posts.
	 */
	private static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void j9EmailBackupSendsTheNotesAsATxtAndKeepsAnAutomaticBackup() throws Exception {
		note(1, "milk; eggs\nbread", "Shop", 1000);
		note(2, "call Ann", "", 2000);
		QuickNoteList list = backUpFromList();

		// The started activity carries the send intent in EXTRA_INTENT, the way a chooser does.
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Backup Easypad", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(attached.getPath().endsWith(".txt"));
		String txt = read(new File(attached.getPath()));
		assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), txt);
		// Note 2 is newer (minute 2000), so it comes first as "Easypad 1". Its empty tag leaves
		// nothing after the colon. Note 1 shows its tag "Shop" and keeps its inner newline.
		assertTrue(txt, txt.contains("Easypad 1: \n call Ann\n\n ### \n\nEasypad 2: Shop\n milk; eggs\nbread\n"));

		String[] kept = backups(list.getFilesDir());
		assertEquals(1, kept.length);
		assertTrue(read(new File(list.getFilesDir(), kept[0])).contains("call Ann"));
		// The automatic backup is written under the same name to both the files folder and the SD
		// card folder.
		assertArrayEquals(kept, backups(sd()));
	}

	@Test
	public void j10EditsFromTheListBackUpEveryBackupFreqActions() throws Exception {
		note(1, "first", "", 1000);
		note(2, "second", "", 2000);
		// "Oldest first" puts note 1 on row 0 and note 2 on row 1, so the loop edits them in that
		// order. backup_freq "2" makes every second counted action back up.
		prefs().edit().putString("pref_notes_order", "Oldest first").putString("backup_freq", "2").commit();
		QuickNoteList list = launchList().get();
		File files = list.getFilesDir();
		for (int row = 0; row < 2; row++) {
			ListView lv = list.getListView();
			shadowOf(lv).populateItems();
			shadowOf(lv).performItemClick(row);
			// The list opens the editor for a result. The same intent is passed back in
			// receiveResult so the list can match the result to its request.
			Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
			QuickNote editor = Robolectric.buildActivity(QuickNote.class, edit).setup().get();
			idle();
			((EditText) editor.findViewById(R.id.edit_note)).setText("edited " + row);
			shadowOf(editor).clickMenuItem(R.id.accept);
			idle();
			assertTrue(editor.isFinishing());
			// Accepting in the editor is the first action of the round, so no backup exists yet.
			assertEquals(0, backups(files).length);
			shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
			idle();
			// Done, then back in the list: the second action of each round backs up.
			String[] kept = backups(files);
			assertEquals(1, kept.length);
			String backup = read(new File(files, kept[0]));
			// A backup starts with the version line, then has one line per note with fields split
			// by "=@@SEP@@=". From the first round on, note 1 holds "edited 0".
			assertTrue(backup, backup.startsWith("version=16\n1;=@@SEP@@=edited 0=@@SEP@@=;"));
			// In round 0 note 2 is still unchanged; in round 1 it holds "edited 1".
			assertTrue(backup, backup.contains("\n2;=@@SEP@@=" + (row == 0 ? "second" : "edited 1") + "=@@SEP@@=;"));
			assertEquals(backup, read(new File(sd(), kept[0])));
			// Deleting both copies empties the folders, so the next round's count of one file
			// holds again.
			assertTrue(new File(files, kept[0]).delete() && new File(sd(), kept[0]).delete());
		}
	}

	@Test
	public void j11RestoreBacksUpTheCurrentNotesRestoresTheChosenOneAndRefreshesTheList() throws Exception {
		// Note 1 holds "\r\n", and note 2's tag holds ";" and a newline, to check what each
		// becomes after a backup and a restore.
		note(1, "plan\r\nA", "", 1000);
		note(2, "plan B", "Title;\nmore", 2000);
		QuickNoteList list = backUpFromList();
		shadowOf(list).getNextStartedActivityForResult();
		// Only one backup exists here: the one of notes 1 and 2.
		String chosen = backups(list.getFilesDir())[0];
		// Note 3 is added after that backup, so the restore must remove it and the backup taken
		// before the restore must keep it.
		note(3, "new idea", "", 3000);
		// A second later: the backup taken before the restore must not replace the chosen one.
		Thread.sleep(1000);

		shadowOf(list).clickMenuItem(R.id.restore_backup);
		Intent restore = shadowOf(list).getNextStartedActivityForResult().intent;
		BackupFiles files = Robolectric.buildActivity(BackupFiles.class, restore).setup().get();
		// The restore screen lists the one backup file by its name.
		assertEquals(Arrays.asList(chosen), rows(files));
		ListView lv = files.getListView();
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);

		ActivityController<BackupPreviewList> previewing = Robolectric.buildActivity(BackupPreviewList.class,
				shadowOf(files).getNextStartedActivity()).setup();
		BackupPreviewList preview = previewing.get();
		// The preview lists the newer note first and shows the stored "\r\n" as "\n".
		assertEquals(Arrays.asList("plan B", "plan\nA"), rows(preview));
		// Back from the settings with another font, the preview is shown again once
		prefs().edit().putString("pref_font", "Serif").commit();
		// Pausing and resuming stands for coming back from the settings. The preview must still
		// show the same two rows, not a doubled list.
		previewing.pause().resume();
		assertEquals(Arrays.asList("plan B", "plan\nA"), rows(preview));
		shadowOf(preview).clickMenuItem(R.id.accept);
		// Cancelling the confirmation keeps the preview open and leaves the database as it was,
		// "\r\n" and note 3 included.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(preview.isFinishing());
		assertEquals("note=plan\r\nA|\nnote=plan B|\nnote=new idea|\n", notes(false));

		shadowOf(preview).clickMenuItem(R.id.accept);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(preview.isFinishing());
		// After accepting, the database holds exactly the backed-up notes: the "\r\n" is now "\n"
		// and note 3 is gone.
		assertEquals("note=plan\nA|\nnote=plan B|\n", notes(false));
		String[] kept = backups(files.getFilesDir());
		// Two backups now exist: the chosen one, and one of the notes as they stood before the
		// restore. The one-second pause gives the second backup a name of its own.
		assertEquals(2, kept.length);
		// Whichever name is not the chosen one belongs to the backup taken before the restore.
		String current = read(new File(files.getFilesDir(), kept[0].equals(chosen) ? kept[1] : kept[0]));
		assertTrue(current, current.contains("new idea"));

		files.findViewById(R.id.button_cancel).performClick();
		// The backup screen's result goes back to the list, which then shows the restored notes.
		shadowOf(list).receiveResult(restore, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		idle();
		assertEquals(Arrays.asList("plan B", "plan\nA"), rows(list));
		// Row 0 is the newer note, and its top text is its tag, kept intact through the backup and
		// the restore.
		assertEquals("Title;\nmore", ((ThreeItemElement) list.getListView().getAdapter().getItem(0)).getTextTop());
	}

	@Test
	public void j12ManageDeletesSomeOrAllBackupsAndSavesThemToTheSdCard() throws Exception {
		File dir = ctx().getFilesDir();
		// Three backups holding only the version line are enough for the list and manage screens.
		for (String n : new String[] {"backup_1.epb", "backup_2.epb", "backup_3.epb"}) {
			Files.write(new File(dir, n).toPath(), "version=16\n".getBytes());
		}
		BackupFiles files = Robolectric.buildActivity(BackupFiles.class, new Intent()).setup().get();
		files.findViewById(R.id.button_action).performClick();
		// The backup list's action button opens the manage screen for a result.
		Intent manageIntent = shadowOf(files).getNextStartedActivityForResult().intent;
		ManageBackupFiles manage = Robolectric.buildActivity(ManageBackupFiles.class, manageIntent).setup().get();
		ListView lv = manage.getListView();

		// Delete with nothing ticked deletes nothing.
		manage.findViewById(R.id.button_action).performClick();
		assertEquals(3, lv.getAdapter().getCount());
		// populateItems lays out the rows so getChildAt can find the second one; clicking it ticks
		// backup_2.epb.
		shadowOf(lv).populateItems();
		lv.getChildAt(1).performClick();
		manage.findViewById(R.id.button_action).performClick();
		// Only the ticked file goes, both from the list and from the disk.
		assertEquals(Arrays.asList("backup_1.epb", "backup_3.epb"), rows(manage));
		assertFalse(new File(dir, "backup_2.epb").exists());

		shadowOf(lv).populateItems();
		// cb_all ticks every remaining row.
		manage.findViewById(R.id.cb_all).performClick();
		// A file where the SD card's backup folder should be: nothing can be saved there
		Files.write(sd().toPath(), "not a folder".getBytes());
		manage.findViewById(R.id.button_action_sd).performClick();
		// Saving fails with a toast while a plain file blocks the folder. Once that file is
		// deleted, saving creates the folder and copies the two ticked files into it.
		assertEquals("Could not save to the SD card.", ShadowToast.getTextOfLatestToast());
		sd().delete();
		manage.findViewById(R.id.button_action_sd).performClick();
		assertEquals("Saved to the SD card", ShadowToast.getTextOfLatestToast());
		String[] onSd = sd().list();
		Arrays.sort(onSd);
		assertArrayEquals(new String[] {"backup_1.epb", "backup_3.epb"}, onSd);
		// Deleting with every row ticked empties both the list and the folder. cb_all is then
		// disabled, since no row is left to tick.
		manage.findViewById(R.id.button_action).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, backups(dir).length);
		assertFalse(manage.findViewById(R.id.cb_all).isEnabled());

		manage.findViewById(R.id.button_cancel).performClick();
		// Back on the backup list, the result makes it read the folder again, which is now empty.
		shadowOf(files).receiveResult(manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals(0, rows(files).size());
	}

	@Test
	public void backupListAndSdBrowserShowOnlyBackupsAndFoldersAndGoUp() throws Exception {
		File dir = ctx().getFilesDir();
		// Only backup_a.epb and backup_b.epb are listed: a .txt with the "backup_" prefix and an
		// .epb without it are both left out. backup_b is written first, so the ascending order
		// comes from sorting.
		for (String n : new String[] {"backup_b.epb", "backup_a.epb", "Easypad_Backup_a.txt", "backup_c.txt", "notes.epb"}) {
			Files.write(new File(dir, n).toPath(), "version=16\n".getBytes());
		}
		// A plain file where the SD backup folder should be makes reading that folder fail.
		Files.write(sd().toPath(), "not a folder".getBytes());
		BackupFiles files = Robolectric.buildActivity(BackupFiles.class, new Intent()).setup().get();
		assertEquals(Arrays.asList("backup_a.epb", "backup_b.epb"), rows(files));

		// An unreadable backup folder gives an error and no browser.
		files.findViewById(R.id.button_action_sd).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Could not read the SD card.", shadowOf(shown).getMessage().toString());
		// The error dialog has a message but no list view, so no browser is shown.
		assertEquals(null, shown.getListView());

		sd().delete();
		// The SD folder gets a sub-folder, a hidden folder, a backup, a file that is not a backup,
		// and a backup inside the sub-folder.
		new File(sd(), "old").mkdirs();
		new File(sd(), ".hidden").mkdirs();
		Files.write(new File(sd(), "backup_z.epb").toPath(), "version=16\n".getBytes());
		Files.write(new File(sd(), "notes.txt").toPath(), "x".getBytes());
		Files.write(new File(sd(), "old/backup_y.epb").toPath(), "version=16\n".getBytes());
		files.findViewById(R.id.button_action_sd).performClick();
		idle();
		// The top level lists ".." first, then the backup and the visible sub-folder. The hidden
		// folder and notes.txt are left out. Rows are 0 "..", 1 "backup_z.epb" and 2 "old".
		assertEquals("[.., backup_z.epb, old]", browse(-1));
		// Row 2 enters "old", which lists its one backup under "..".
		assertEquals("[.., backup_y.epb]", browse(2));
		// Row 0 (the "..") goes back up to the top level.
		assertEquals("[.., backup_z.epb, old]", browse(0));
		assertEquals("[.., backup_y.epb]", browse(2));
		// Inside "old", row 1 is backup_y.epb. Choosing a file starts the preview with its path
		// and finishes the backup screen.
		browse(1);
		Intent preview = shadowOf(files).getNextStartedActivity();
		// Canonical files make the two paths compare equal however the browser joined them.
		assertEquals(new File(sd(), "old/backup_y.epb").getCanonicalFile(),
				new File(preview.getStringExtra("EXTRA_FILENAME")).getCanonicalFile());
		assertTrue(files.isFinishing());
	}

	/**
	 * Clicks a row of the browser (none for -1) and gives the rows it then shows.
	 */
	private static String browse(int row) {
		// With -1 the helper only reads the dialog already showing.
		if (row >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
			idle();
		}
		// Reading the latest dialog after the click picks up whatever dialog the click left
		// showing.
		ListAdapter ad = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			shown.add(ad.getItem(i).toString());
		}
		return shown.toString();
	}
}
