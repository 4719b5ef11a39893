/*
 * Plain data holder for one note list row, read by ThreeItemArrayAdapter. It carries the top,
 * middle, bottom and second bottom texts, a full middle text beside the shown one, a layout code,
 * a text align code, an optional alarm text, the note id and a widget flag. Every field has a
 * getter, and every field except noteId has a setter, so the id can only be set through the full
 * constructor.
 */
package com.mitaria.easypad.util;

/* 
 * Data model of each ListView elements. This class have information about
 * the first 2 lines in the preview and the last line which usually contains
 * the date. The default note layout and default gravity can also be
 * configured.
 */
public class ThreeItemElement {
	private String textTop;
	private String textMiddle;
	private String textMiddleFull;
	private String textBottom;
    private String textBottom2;
	/**
	 * Passed by the adapter to Utils to choose the row image.
	 */
	private int noteColor;
	/**
	 * Passed to Utils.getGravityFromTextAlign to set the gravity of the middle text.
	 */
	private int textAlign;
	/**
	 * Null means there is no alarm; in that case the adapter hides the alarm area.
	 */
	private String alarmText;
	private int noteId;
	private boolean isWidget;
	
	/**
	 * Leaves the strings null, the ints 0 and the flag false; noteId stays 0 because it has no
	 * setter.
	 */
	public ThreeItemElement() {}
	
	public ThreeItemElement(String textTop, String textMiddle, 
			String textMiddleFull, String textBottom, String textBottom2, 
			int noteColor, int textAlign, String alarmText, int noteId, 
			boolean isWidget) {
		this.textTop = textTop;
		this.textMiddle = textMiddle;
		this.textMiddleFull = textMiddleFull;
		this.textBottom = textBottom;
        this.textBottom2 = textBottom2;
		this.noteColor = noteColor;
		this.textAlign = textAlign;
		this.alarmText = alarmText;
		this.noteId = noteId;
		this.isWidget = isWidget;
	}
	
	public void setTextTop(String textTop) {
		this.textTop = textTop;
	}
	
	public String getTextTop() {
		return textTop;
	}
	
	public void setTextBottom(String textBottom) {
		this.textBottom = textBottom;
	}
	
	public String getTextBottom() {
		return textBottom;
	}

    public void setTextBottom2(String textBottom2) {
        this.textBottom2 = textBottom2;
    }

    public String getTextBottom2() {
        return textBottom2;
    }

	public void setNoteColor(int noteColor) {
		this.noteColor = noteColor;
	}
	
	public int getNoteColor() {
		return noteColor;
	}
	
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
	
	public int getTextAlign() {
		return textAlign;
	}
	
	public void setTextMiddleFull(String textMiddleFull) {
		this.textMiddleFull = textMiddleFull;
	}
	
	public String getTextMiddleFull() {
		return textMiddleFull;
	}
	
	public void setTextMiddle(String textMiddle) {
		this.textMiddle = textMiddle;
	}
	
	public String getTextMiddle() {
		return textMiddle;
	}
	
	public void setAlarmText(String alarmText) {
		this.alarmText = alarmText;
	}
	
	public String getAlarmText() {
		return alarmText;
	}
	
	public int getNoteId() {
		return noteId;
	}
	
	public boolean isWidget() {
		return isWidget;
	}
	
	public void setIsWidget(boolean isWidget) {
		this.isWidget = isWidget;
	}
}
