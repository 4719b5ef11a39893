/*
 * Holds one note's stored fields as public, mutable values with no behaviour; creation and update
 * times are kept both as text and as long values.
 */
package com.mitaria.quicknote.domain;

public class NoteInfo {
	public int id;
    public String rawNote;
    public String creationTime;
    public long creationTimeTs;
    public String lastUpdate;
    public long lastUpdateTs;
    public int color;
    public int fontColor;
    public int font;
    public String noteTag;
    public int textAlign;
    public int isWidget;
    public String alarmText;
    public int currentPage;   
}
