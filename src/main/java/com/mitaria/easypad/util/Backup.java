/*
 * Exports notes from the database and restores them. doEmailBackup writes a readable text dump and
 * emails it as an attachment. doAutomaticBackup writes one "version=N" line followed by one
 * ';'-separated line per note. restoreAutomaticBackup and backupFileToNoteInfoList read such a
 * file back through readBackupFile, readBackupVersion and lineToNoteInfo. Each long task runs in
 * an AsyncTask that shows a non-cancelable progress dialog before the work and dismisses it
 * afterwards. Note text and tags are wrapped in markers with their line breaks escaped, so each
 * note stays on one line and its own ';' characters survive the split.
 */
package com.mitaria.easypad.util;

import static com.mitaria.easypad.util.Constants.*;
import static com.mitaria.easypad.db.DBConstants.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.mitaria.easypad.R;
import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.quicknote.domain.NoteInfo;
import com.mitaria.util.filebrowser.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backup 
{
	/**
	 * Stands in for ';' inside wrapped text while a line is split. readBackupFile puts it in and
	 * lineToNoteInfo turns it back into ';'.
	 */
	private static final String SEPARATOR_HACK = "=@@SC@@="; 
	
	/**
	 * The opening and closing markers are the same string. In readBackupFile the non-greedy
	 * pattern therefore pairs them in order, and in lineToNoteInfo two replaceFirst calls strip
	 * the first marker and then the next one.
	 */
	private static final String START_ESC = "=@@SEP@@=";
	private static final String END_ESC = "=@@SEP@@=";	
	
	/**
	 * Takes the place of every \r\n, \r or \n in note text and tags, so each note fits on one file
	 * line.
	 */
	private static final String NEW_LINE_ESC = "=@@NEW_LINE@@=";
	private static final String SEPARATOR = ";";	
	
	/**
	 * Joins the pages of a stored note with a dashed rule line: pages "a" and "b" give
	 * "a\n----------\nb". Null gives an empty string. split treats NOTE_PAGE_SEP as a regular
	 * expression.
	 */
	public static String rawNoteToString(String rawNote)
	{
		StringBuilder result = new StringBuilder("");
		
		if (rawNote != null) {
			String [] currentNotes = rawNote.split(NOTE_PAGE_SEP);
			
			for(int j = 0; j < currentNotes.length; j++)
			{
				result.append(currentNotes[j]);
				
				if (j < (currentNotes.length -1)) {
					result.append("\n----------\n");
				}
			} 
		}
		
		return result.toString();		
	}
	
	public static void doEmailBackup(final Activity act, final String notesOrder)
	{
		// The database, cursor and text are kept in fields because doInBackground fills them, and
		// onPostExecute, on the UI thread, closes the cursor and database and mails the text.
		AsyncTask<Void, Void, String> exportTask = new AsyncTask<Void, Void, String>() {
			
			private DBAdapter db;
			
			private Cursor c;
			
			private String notes;

			private ProgressDialog pd; 
			
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(act, null, act.getString(R.string.performing_backup), true, false);				
			};
			@Override
			protected String doInBackground(Void... params) {	
				
				db = new DBAdapter(act);						
				db.open();
				
				c = db.getAllNotes(notesOrder);
				
				Date date = new Date();
				
				notes = act.getString(R.string.app_name) + " " + act.getString(R.string.backup) + " " + date.toString() + "\n\n";
				
				if (c.moveToFirst()) {
					
					int i = 1;
					while(!c.isAfterLast()) {
						
						String rawNote = c.getString(c.getColumnIndex(COLUMN_NOTE));	
						String currentNote = Backup.rawNoteToString(rawNote); 
						
						// Each note gets a header "<app name> <n>: <tag>", numbered from 1, then
						// its pages, then a ### line.
						notes += act.getString(R.string.app_name) + " " + i + ": " + 
								 c.getString(c.getColumnIndex(COLUMN_NOTE_TAG)) + "\n " +
								 currentNote + "\n\n ### \n\n";
						
						c.moveToNext();						
						i++;
					}
				}
								
				// The same text becomes both the attached .txt file and the email body; the
				// returned name identifies the attachment.
				return writeToFile(act, notes, date, Utils.getFileNamePrefix(act), BACKUP_FILE_EXT_TXT); 
			}
			
			@Override
			protected void onPostExecute(String fileName) {
				c.close();
				db.close();
				
				pd.dismiss();
				
				String subject = act.getString(R.string.backup) + " " + act.getString(R.string.app_name);				
				
				Utils.sendEmailWithAttachment(act, null, subject, notes, fileName);					
			}
		};		
				 
		exportTask.execute();		
	}

	/**
	 * True when the action count is a multiple of backup_freq. The frequency is stored as a string
	 * preference; unparsable text or 0 falls back to 5.
	 */
	public static boolean isAutomaticBackupDue(SharedPreferences prefs)
	{
		int backupFreq;
		try {
			backupFreq = Integer.parseInt(prefs.getString(PREF_BACKUP_FREQ, PREF_BACKUP_FREQ_DEFAULT_STRING).trim());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			backupFreq = PREF_BACKUP_FREQ_DEFAULT_INT;
		}
		// A zero frequency would make the modulo below throw ArithmeticException, so it falls back
		// like unparsable text.
		if (backupFreq == 0) {
			backupFreq = PREF_BACKUP_FREQ_DEFAULT_INT;
		}
		// With a frequency of "3", counts 3, 6 and 9 are due and 4 is not.
		return prefs.getInt(PREF_ACTION_COUNT, PREF_ACTION_COUNT_DEFAULT) % backupFreq == 0;
	}

	public static void doAutomaticBackup(final Activity act, final boolean finishActivity, final String notesOrder)
	{
		AsyncTask<Void, Void, String> exportTask = new AsyncTask<Void, Void, String>() {
			
			private DBAdapter db;
			
			private Cursor c;

			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(act, null, act.getString(R.string.performing_automatic_backup), true, false);				
			};
			@Override
			protected String doInBackground(Void... params) {					
								
				db = new DBAdapter(act);						
				db.open();
				
				c = db.getAllNotes(notesOrder);				
				
				Date date = new Date();				
				
				int appVersion = Utils.getVersionCode(act);					
				String backupVersion = "version="+appVersion+"\n";
				
				// len reaches 1 on the first row and rises once per note, so it stays 0 only for
				// an empty cursor, and then no file is written.
				int len = 0;
				
				if (c.moveToFirst()) {
										
					len++;
					
					while(!c.isAfterLast()) {
						
						// lineToNoteInfo reads these fields by index: id, marked note, layout
						// color, font size, font color, last update, creation time, widget flag,
						// text align, current page, marked tag, then the creation and last-update
						// timestamps as longs, and finally a line break.
						StringBuilder currentNote = new StringBuilder();
						
						int id = c.getInt(c.getColumnIndex(COLUMN_WIDGET_ID));
						currentNote.append(id).append(SEPARATOR);
						
						currentNote.append(START_ESC);
						String note = c.getString(c.getColumnIndex(COLUMN_NOTE));
						note = note.replaceAll("\r\n|\r|\n", NEW_LINE_ESC);
						currentNote.append(note);
						currentNote.append(END_ESC).append(SEPARATOR);						
						
						int color = c.getInt(c.getColumnIndex(COLUMN_NOTE_LAYOUT));
						currentNote.append(color).append(SEPARATOR);
						
						int font = c.getInt(c.getColumnIndex(COLUMN_FONT_SIZE));
						currentNote.append(font).append(SEPARATOR);
						
						int fontColor = c.getInt(c.getColumnIndex(COLUMN_FONT_COLOR));
						currentNote.append(fontColor).append(SEPARATOR);
						
						String lastUpdate = c.getString(c.getColumnIndex(COLUMN_LAST_UPDATE));
						currentNote.append(lastUpdate).append(SEPARATOR);
						
						String creationTime = c.getString(c.getColumnIndex(COLUMN_CREATION_TIME));
						currentNote.append(creationTime).append(SEPARATOR);
						
						int isWidget = c.getInt(c.getColumnIndex(COLUMN_IS_WIDGET));
						currentNote.append(isWidget).append(SEPARATOR);
						
						int textAlign = c.getInt(c.getColumnIndex(COLUMN_TEXT_ALIGN));
						currentNote.append(textAlign).append(SEPARATOR);
						
						int currentPage = c.getInt(c.getColumnIndex(COLUMN_CURRENT_PAGE));
						currentNote.append(currentPage).append(SEPARATOR);
						
						currentNote.append(START_ESC);
						String noteTag = c.getString(c.getColumnIndex(COLUMN_NOTE_TAG));
						noteTag = noteTag.replaceAll("\r\n|\r|\n", NEW_LINE_ESC);
						currentNote.append(noteTag);
						currentNote.append(END_ESC).append(SEPARATOR);
						
						long creationTimeTs = c.getLong(c.getColumnIndex(COLUMN_CREATION_TIME_TS));
						currentNote.append(creationTimeTs).append(SEPARATOR);
						
						long lastUpdateTs = c.getLong(c.getColumnIndex(COLUMN_LAST_UPDATE_TS));
						currentNote.append(lastUpdateTs).append('\n');
						
						backupVersion += currentNote.toString();	
						c.moveToNext();
						len++;
					}
				}
				
				c.close();
				db.close();
										
				if (len > 0) {
					writeToFile(act, backupVersion, date, AUT_BACKUP_PREFIX, BACKUP_FILE_EXT_QNB);	
				}
												
				// The file name is not passed on; onPostExecute only dismisses the dialog and, if
				// asked, finishes the activity.
				return null; 
			}
			
			@Override
			protected void onPostExecute(String fileName) {				
				pd.dismiss();
				if (finishActivity) {
					act.finish();	
				}				
			}
		};		
				 
		exportTask.execute();		
	}

	public static void restoreAutomaticBackup(final Activity act, final String fileName, final boolean finishActivity)
	{
		AsyncTask<Void, Void, Void> importTask = new AsyncTask<Void, Void, Void>() {
			
			private DBAdapter db;

			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(act, null, act.getString(R.string.restoring_automatic_backup), true, false);				
			};
			@Override
			protected Void doInBackground(Void... params) {
			
				ArrayList<String[]> notes = readBackupFile(act, fileName);

				db = new DBAdapter(act);						
				db.open();
				
				if (notes.size() == 0) {
					// A file that could not be read restores nothing, so the current notes stay
					return null;
				}
				int version = readBackupVersion(act, notes.remove(0));
				
				// Existing notes are deleted only after the file has produced at least one line.
				db.deleteAllNotes();
												
				for(String [] note : notes) {
					// A damaged line, as in a file cut short, is skipped and the other notes restored
					try {
						NoteInfo ni = lineToNoteInfo(note, version);
						db.insertNote(ni.id, ni.rawNote, ni.color, ni.font, ni.fontColor, ni.lastUpdate, ni.creationTime, ni.isWidget, ni.textAlign, ni.currentPage, ni.noteTag, ni.creationTimeTs, ni.lastUpdateTs);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
					
				return null; 
			}
			
			@Override
			protected void onPostExecute(Void result) {				
				db.close();
				
				pd.dismiss();
				if (finishActivity) {
					act.finish();	
				}					
			}
		};		
				 
		importTask.execute();
	}

	/**
	 * The file goes to app-private storage under prefix + date-time + extension, and MODE_PRIVATE
	 * replaces a file of the same name. A failed write is only logged; the name is still passed to
	 * FileUtil.writeInSdCard and returned.
	 */
	private static String writeToFile(final Activity act, String notes, Date d, String prefix, String ext)
	{
		String fileName = prefix + Utils.getFilenameDateTime(d.getTime()) + ext;
		FileOutputStream fos = null;
		
		try 
		{
			fos = act.openFileOutput(fileName, Context.MODE_PRIVATE);								
			fos.flush();								
			fos.write(notes.getBytes());					
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		FileUtil.writeInSdCard(act, fileName);
		
		return fileName;
	}

	public static List<NoteInfo> backupFileToNoteInfoList(
			final Activity act, final String path) {

		List<NoteInfo> elems = new ArrayList<NoteInfo>();

		ArrayList<String[]> notes = readBackupFile(act, path);

		if (notes.size() > 0) {
			int version = readBackupVersion(act, notes.remove(0));

			for (String[] note : notes) {
				// A damaged line is left out, as the restore leaves it out
				try {
					elems.add(lineToNoteInfo(note, version));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		return elems;
	}

	/**
	 * The version that the first line ("version=N") names, or the app's own when it names none.
	 */
	private static int readBackupVersion(final Activity act, String[] aVersion) {
		int version = Utils.getVersionCode(act);
		// For example, "version=17" is a single field after the ';' split and then splits into
		// "version" and "17", giving 17. A first line with several fields, or without exactly one
		// '=', keeps the app's version code.
		if (aVersion.length == 1) {
			String[] asVersion = aVersion[0].split("=");
			if (asVersion.length == 2) {
				try {
					version = Integer.parseInt(asVersion[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	/**
	 * One note line of a backup file; a damaged line throws a RuntimeException.
	 */
	private static NoteInfo lineToNoteInfo(String[] note, int version) {
		NoteInfo ni = new NoteInfo();

		// A missing field throws ArrayIndexOutOfBoundsException and a non-numeric one throws
		// NumberFormatException, and both callers catch these.
		ni.id = Integer.parseInt(note[0]);

		ni.rawNote = note[1].replaceFirst(START_ESC, "")
				.replaceFirst(END_ESC, "").replaceAll(NEW_LINE_ESC, "\n");
		ni.rawNote = ni.rawNote.replaceAll(SEPARATOR_HACK, SEPARATOR);

		ni.color = Integer.parseInt(note[2]);
		ni.font = Integer.parseInt(note[3]);
		ni.fontColor = Integer.parseInt(note[4]);
		ni.lastUpdate = note[5];
		ni.creationTime = note[6];
		ni.isWidget = Integer.parseInt(note[7]);
		ni.textAlign = Integer.parseInt(note[8]);
		ni.currentPage = Integer.parseInt(note[9]);

		// A line with only ten fields gets an empty tag.
		ni.noteTag = "";
		if (note.length >= 11) {
			ni.noteTag = note[10].replaceFirst(START_ESC, "")
					.replaceFirst(END_ESC, "").replaceAll(NEW_LINE_ESC, "\n");
			ni.noteTag = ni.noteTag.replaceAll(SEPARATOR_HACK, SEPARATOR);
		}

		// From version 16 on, the timestamps come from fields 11 and 12; older files derive them
		// from the date strings.
		if (version >= 16) {
			ni.creationTimeTs = Long.parseLong(note[11]);
			ni.lastUpdateTs = Long.parseLong(note[12]);
		} else {
			ni.creationTimeTs = Utils.parseLongDateTime(ni.creationTime);
			ni.lastUpdateTs = Utils.parseLongDateTime(ni.lastUpdate);
		}

		return ni;
	}

	private static ArrayList<String[]> readBackupFile(
			final Activity act, String path) {
		
		ArrayList<String[]> notes = new ArrayList<String[]>();

		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			// A name containing a path separator is opened as a file path; a bare name is read
			// from app-private storage, where writeToFile puts backups.
			if (path.contains(File.separator)) {
				is = new FileInputStream(path);
			} else {
				is = act.openFileInput(path);
			}

			if (is != null) {
				
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line; 
				
				while ((line = br.readLine()) != null) {
					
					// The non-greedy group takes the text between the first two markers, and the
					// second find below continues after that match to reach the tag.
					Pattern pattern = Pattern.compile(START_ESC + "(.*?)" + END_ESC);
					Matcher matcher = pattern.matcher(line);

					// Escape separators inside the note text so the split below keeps it whole
					if (matcher.find()) {
						String mfind = matcher.group(1);
						String fixedFind = mfind.replaceAll(SEPARATOR, SEPARATOR_HACK);
						
						// Only the line string is rewritten. The matcher keeps reading the
						// unchanged original, so the second find still lines up.
						line = line.replace(START_ESC + mfind + END_ESC, START_ESC + fixedFind + END_ESC);
					}
					
					// Same for the note tag
					if (matcher.find()) {
						String mfind = matcher.group(1);
						String fixedFind = mfind.replaceAll(SEPARATOR, SEPARATOR_HACK);
						
						line = line.replace(START_ESC + mfind + END_ESC, START_ESC + fixedFind + END_ESC);
					}
					
					// A line such as "5;=@@SEP@@=a;b=@@SEP@@=;..." has "a;b" rewritten by now, so
					// the split keeps the note as one field.
					notes.add(line.split(SEPARATOR));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Lines read before the failure are dropped too, so backupFileToNoteInfoList also
			// returns an empty list.
			return new ArrayList<String[]>();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return notes;
	}
}
