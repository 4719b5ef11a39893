/*
 * Checks the backup file format and when automatic backups run. Backup is called directly, and
 * also reached through the preview and NewQuickNote screens. Notes go straight into the database.
 * A backup is written, parsed back into NoteInfo objects and restored, and the full column dump
 * from BackupJobsTest.notes is compared before and after. Other tests feed in a hand-written
 * version 15 file and a cut-off file, and step the stored action count to see which counts produce
 * a backup file.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.BackupJobsTest.backups;
import static com.mitaria.easypad.BackupJobsTest.ctx;
import static com.mitaria.easypad.BackupJobsTest.notes;
import static com.mitaria.easypad.BackupJobsTest.read;
import static com.mitaria.easypad.BackupJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.Backup;
import com.mitaria.easypad.util.Utils;
import com.mitaria.quicknote.domain.NoteInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The backup file format and the automatic backup's cadence.
 */
public class BackupRulesTest extends AppTest {

	private static void insert(int id, String text, int color, int isWidget, String tag, long created, long updated) {
		DBAdapter db = new DBAdapter(ctx());
		db.open();
		// Fixed non-zero values fill the other columns, so a field lost in the round trip changes
		// the dump.
		db.insertNote(id, text, color, 2, -65536, Utils.getLongDateTime(updated), Utils.getLongDateTime(created),
				isWidget, 2, 2, tag, created, updated);
		db.close();
	}

	@Test
	public void backupWrittenAndRestoredKeepsEveryFieldWithSeparatorsAndNewLines() throws Exception {
		BackupFiles act = Robolectric.buildActivity(BackupFiles.class, new Intent()).setup().get();
		Backup.doAutomaticBackup(act, false, "Oldest first");
		idle();
		// With no notes, doAutomaticBackup writes no file.
		assertEquals("no notes, no backup", 0, backups(act.getFilesDir()).length);

		// Note 7's text and tag carry ";", newlines and a long run of "@", and the format must
		// keep each of them.
		insert(7, "a;b\nc@@@@@@@@@EASYPAD@@@@@@@@@page; 2\n", 3, 1, "T;1\nT2", 1111111L, 2222222L);
		insert(8, "plain", 0, 0, "", 3333333L, 4444444L);
		// Texts that also stand elsewhere in their line: the id, the numbers, the title
		insert(100000001, "1;", 0, 1, "", 5555555L, 6666666L);
		insert(9, "0;1", 0, 1, "", 1111110L, 1222222L);
		insert(10, "Milk; eggs", 0, 0, "Shopping; Milk; eggs", 7777777L, 8888888L);
		String before = notes(true);
		Backup.doAutomaticBackup(act, false, "Oldest first");
		idle();
		String name = backups(act.getFilesDir())[0];
		String[] lines = read(new File(act.getFilesDir(), name)).split("\n");
		// Six lines means the version line plus one line per note, so the newlines inside note 7's
		// text and tag are not written as line breaks.
		assertEquals(6, lines.length);
		assertEquals("version=16", lines[0]);

		StringBuilder shown = new StringBuilder();
		for (NoteInfo ni : Backup.backupFileToNoteInfoList(act, name)) {
			shown.append(ni.rawNote).append('|').append(ni.noteTag).append('\n');
		}
		// Parsed oldest first: note 9 (created 1111110) comes just before note 7 (1111111), then
		// notes 8, 100000001 and 10.
		assertEquals("0;1|\na;b\nc@@@@@@@@@EASYPAD@@@@@@@@@page; 2\n|T;1\nT2\nplain|\n1;|\nMilk; eggs|Shopping; Milk; eggs\n",
				shown.toString());

		DBAdapter db = new DBAdapter(ctx());
		db.open();
		db.deleteAllNotes();
		db.close();
		// After the table is wiped, restoring must give back every column exactly.
		Backup.restoreAutomaticBackup(act, name, false);
		idle();
		assertEquals(before, notes(true));
	}

	@Test
	public void backupFromBeforeVersion16TakesItsTimesFromTheTextDates() throws Exception {
		// Updated is one day (86400000 ms) after created. A version 15 line carries these only as
		// text dates, and the parsed times must be taken from them.
		long created = 1388934240000L;
		long updated = created + 86400000L;
		String dates = ";" + Utils.getLongDateTime(updated) + ";" + Utils.getLongDateTime(created) + ";";
		// Note 5 has a ";" in its text and a tag between separators. Note 6's line ends after its
		// numbers with no tag fields, and it parses with an empty tag.
		Files.write(new File(ctx().getFilesDir(), "backup_old.epb").toPath(), ("version=15\n"
				+ "5;=@@SEP@@=old;one=@@SEP@@=;1;2;3" + dates + "0;1;1;=@@SEP@@=t;g=@@SEP@@=\n"
				+ "6;=@@SEP@@=untitled=@@SEP@@=;0;1;-16777216" + dates + "1;0;1\n").getBytes());
		BackupFiles act = Robolectric.buildActivity(BackupFiles.class, new Intent()).setup().get();

		List<NoteInfo> shown = Backup.backupFileToNoteInfoList(act, "backup_old.epb");
		assertEquals(2, shown.size());
		assertEquals("old;one|t;g|" + created + "|" + updated, shown.get(0).rawNote + "|" + shown.get(0).noteTag
				+ "|" + shown.get(0).creationTimeTs + "|" + shown.get(0).lastUpdateTs);
		assertEquals("", shown.get(1).noteTag);

		Backup.restoreAutomaticBackup(act, "backup_old.epb", false);
		idle();
		String restored = notes(true);
		// The number at the start of each line becomes the restored note's widget_id.
		assertTrue(restored, restored.contains("widget_id=5|note=old;one|"));
		assertTrue(restored, restored.contains("note_tag=t;g|creation_time_ts=" + created + "|last_update_ts=" + updated));
		assertTrue(restored, restored.contains("widget_id=6|note=untitled|"));
	}

	/**
	 * Opens the preview of a backup file, accepts it and gives the notes it showed.
	 */
	private static List<String> previewAndRestore(File file) {
		BackupPreviewList preview = Robolectric.buildActivity(BackupPreviewList.class,
				new Intent().putExtra("EXTRA_FILENAME", file.getPath())).setup().get();
		List<String> shown = rows(preview);
		shadowOf(preview).clickMenuItem(R.id.accept);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(preview.isFinishing());
		return shown;
	}

	@Test
	public void cutOrMissingBackupPreviewsAndRestoresOnlyItsWholeNotes() throws Exception {
		// "current" is stored before the restore, so its absence afterwards shows the restore
		// replaced the notes rather than adding to them.
		insert(8, "current", 0, 0, "", 3333333L, 4444444L);
		File cut = new File(ctx().getFilesDir(), "backup_cut.epb");
		// The second line stops in the middle of its text, so only the first, whole note is
		// previewed and restored.
		Files.write(cut.toPath(), ("version=16\n5;=@@SEP@@=whole=@@SEP@@=;1;2;3;a;b;0;1;1;=@@SEP@@==@@SEP@@=;1;2\n"
				+ "6;=@@SEP@@=cut sho").getBytes());
		assertEquals(Arrays.asList("whole"), previewAndRestore(cut));
		assertEquals("note=whole|\n", notes(false));

		// A missing file previews nothing, and accepting it leaves the notes unchanged.
		assertEquals(0, previewAndRestore(new File(ctx().getFilesDir(), "backup_gone.epb")).size());
		assertEquals("note=whole|\n", notes(false));
	}

	/**
	 * The editor hands back to NewQuickNote, which counts the action and backs up on the cadence.
	 */
	private static boolean backsUpAtAction(int count) {
		// The stored count is one short, so the action counted here is the count-th one.
		prefs().edit().putInt("actionCount", count - 1).commit();
		NewQuickNote nq = Robolectric.buildActivity(NewQuickNote.class).setup().get();
		nq.onActivityResult(5, Activity.RESULT_OK, null);
		idle();
		assertTrue(nq.isFinishing());
		// The files are deleted after being counted, so each call starts from an empty folder.
		String[] made = backups(ctx().getFilesDir());
		for (String n : made) {
			new File(ctx().getFilesDir(), n).delete();
		}
		return made.length > 0;
	}

	@Test
	public void automaticBackupRunsEveryBackupFreqActionsUnlessSwitchedOff() {
		BackupJobsTest.note(1, "a note", "", 1);
		prefs().edit().putString("backup_freq", "3").commit();
		// With backup_freq "3", counts 3 and 6 back up and count 4 does not.
		assertTrue(backsUpAtAction(3));
		assertFalse(backsUpAtAction(4));
		assertTrue(backsUpAtAction(6));

		// With "often", count 5 backs up and count 3 does not; with "0", count 5 backs up too.
		prefs().edit().putString("backup_freq", "often").commit();
		assertFalse(backsUpAtAction(3));
		assertTrue(backsUpAtAction(5));
		prefs().edit().putString("backup_freq", "0").commit();
		assertTrue(backsUpAtAction(5));

		// With enable_backup off, no backup is made even at a count that would otherwise be due.
		prefs().edit().putBoolean("enable_backup", false).commit();
		assertFalse(backsUpAtAction(5));
	}
}
