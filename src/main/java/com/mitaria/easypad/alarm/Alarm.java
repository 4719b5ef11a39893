/*
 * Holds one reminder for a note: its firing time, sound, vibration and sticky settings,
 * notification id, and the note's text and display options. It converts to and from a single
 * delimited string for storage in shared preferences. toString writes thirteen fields in a fixed
 * order separated by SEP, and fromString splits on SEP and reads them back by position, so the two
 * methods must change together.
 */
package com.mitaria.easypad.alarm;

public class Alarm {
	
	public static final int VERSION = 1;
	/**
	 * Field delimiter shared by toString and fromString.
	 */
	private static final String SEP = "@#@#@SEP@#@#@";

	/**
	 * Id of the note this alarm belongs to.
	 */
	private int id;
	private int version;
	private long date;
	private boolean sticky;
	private boolean hasSound;
	private int notificationId;
	private boolean active;
	private boolean vibrate;
	
	/* Note elements */
	private String note;
	private int noteLayout;
	private int noteFont;
	private int noteIsWidget;
	private int noteTextAlign;
	
	/**
	 * Used only by fromString, which sets every field from the parsed string.
	 */
	private Alarm() {
	}
	
	public Alarm(int noteId, int notificationId) {
		this.id = noteId;
		this.notificationId = notificationId;
		// A new alarm defaults to the current time and starts inactive, since active is left
		// false.
		this.date = System.currentTimeMillis(); 
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public boolean isSticky() {
		return sticky;
	}
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
	public boolean isVibrate() {
		return vibrate;
	}
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	public boolean isHasSound() {
		return hasSound;
	}
	public void setHasSound(boolean hasSound) {
		this.hasSound = hasSound;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		// Null is stored as an empty string, so getNote returns no null after this setter has run.
		this.note = note == null ? "" : note;
	}

	public int getNoteLayout() {
		return noteLayout;
	}

	public void setNoteLayout(int noteLayout) {
		this.noteLayout = noteLayout;
	}

	public int getNoteFont() {
		return noteFont;
	}

	public void setNoteFont(int noteFont) {
		this.noteFont = noteFont;
	}

	public int getNoteIsWidget() {
		return noteIsWidget;
	}

	public void setNoteIsWidget(int noteIsWidget) {
		this.noteIsWidget = noteIsWidget;
	}

	public int getNoteTextAlign() {
		return noteTextAlign;
	}

	public void setNoteTextAlign(int noteTextAlign) {
		this.noteTextAlign = noteTextAlign;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append(SEP);
		sb.append(version).append(SEP);
		sb.append(date).append(SEP);
		sb.append(sticky).append(SEP);
		sb.append(hasSound).append(SEP);
		sb.append(notificationId).append(SEP);
		sb.append(active).append(SEP);
		sb.append(vibrate).append(SEP);
		// an empty note would leave an empty field that split() drops
		if (note == null || note.length() == 0) {
			// fromString reads this placeholder back as the note text, so an empty note does not
			// come back as empty.
			sb.append("Easypad");
		}
		else {
			sb.append(note);
		}
		sb.append(SEP);
		sb.append(noteLayout).append(SEP);
		sb.append(noteFont).append(SEP);
		sb.append(noteIsWidget).append(SEP);
		sb.append(noteTextAlign);
		return sb.toString();
	}
	
	public static Alarm fromString(String s) {
		Alarm alarm = new Alarm();
		// Expects at least 13 fields in toString order; fewer fields throw
		// ArrayIndexOutOfBoundsException, and a non-numeric value in a number field throws
		// NumberFormatException.
		String[] sAlarm = s.split(SEP);
		alarm.setId(Integer.parseInt(sAlarm[0]));
		alarm.setVersion(Integer.parseInt(sAlarm[1]));
		alarm.setDate(Long.parseLong(sAlarm[2]));
		// Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
		// reads as false.
		alarm.setSticky(Boolean.parseBoolean(sAlarm[3]));
		alarm.setHasSound(Boolean.parseBoolean(sAlarm[4]));
		alarm.setNotificationId(Integer.parseInt(sAlarm[5]));
		alarm.setActive(Boolean.parseBoolean(sAlarm[6]));
		alarm.setVibrate(Boolean.parseBoolean(sAlarm[7]));
		alarm.setNote(sAlarm[8]);
		alarm.setNoteLayout(Integer.parseInt(sAlarm[9]));
		alarm.setNoteFont(Integer.parseInt(sAlarm[10]));
		alarm.setNoteIsWidget(Integer.parseInt(sAlarm[11]));
		alarm.setNoteTextAlign(Integer.parseInt(sAlarm[12]));

		return alarm;
	}

	
	
}
