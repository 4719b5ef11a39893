/*
 * Base list screen that reads the note preview-size preference on creation and turns NoteInfo
 * records into ThreeItemElement rows, cutting the preview text to that size. Subclasses fill
 * elems, elemsInfo and the adapter.
 */
package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitaria.easypad.util.Backup;
import com.mitaria.easypad.util.ThreeItemArrayAdapter;
import com.mitaria.easypad.util.ThreeItemElement;
import com.mitaria.quicknote.domain.NoteInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractQuickNoteList extends ListActivity {
		
	protected ThreeItemArrayAdapter mArrayAdapter;
	protected List<ThreeItemElement> elems = new LinkedList<ThreeItemElement>();
	protected List<NoteInfo> elemsInfo = new ArrayList<NoteInfo>();
	
	protected SharedPreferences mSharedPrefs;
	/**
	 * Used until onCreate reads the stored preference, and as the fallback when none is stored.
	 */
	protected String mPreviewSize = PREF_NOTES_PREVIEW_VAL_DEFAULT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPreviewSize = mSharedPrefs.getString(PREF_NOTES_PREVIEW,
				PREF_NOTES_PREVIEW_VAL_DEFAULT);
	}
	
	/**
	 * A blank or whitespace-only tag becomes null. The widget flag is true only for
	 * IS_WIDGET_TRUE. The full text is kept next to the shortened preview.
	 */
	protected final ThreeItemElement noteInfoToThreeItemElement(NoteInfo noteInfo, int cnt){
	 
		String txtTop = noteInfo.noteTag;
		
		if(txtTop == null || txtTop.trim().length() == 0){
			txtTop = null;
		}
		
		boolean isWidget;
		if(noteInfo.isWidget == IS_WIDGET_TRUE){
			isWidget = true;
		}else{
			isWidget = false;
		}

		String txtBottomFull = Backup.rawNoteToString(noteInfo.rawNote);
		String txtBottom = txtBottomFull;
		
		// Example: with the short setting and a text longer than PREVIEW_SHORT, the first
		// PREVIEW_SHORT characters plus an ellipsis are shown. Any other setting leaves the text
		// whole.
		if(mPreviewSize.equals(PREF_NOTES_PREVIEW_VAL_SHORT)){
			if(txtBottom.length() > PREVIEW_SHORT){
				txtBottom = txtBottom.substring(0, PREVIEW_SHORT) + '\u2026';
			}
		}else if(mPreviewSize.equals(PREF_NOTES_PREVIEW_VAL_LARGE)){
			if(txtBottom.length() > PREVIEW_LARGE){
				txtBottom = txtBottom.substring(0, PREVIEW_LARGE) + '\u2026';
			}
		}
		
		String txtTopRight =  this.getString(R.string.last_updated) + ' ' + noteInfo.lastUpdate;
		String txtBottomRight = this.getString(R.string.created) + ' ' + noteInfo.creationTime;
		
		return new ThreeItemElement(txtTop, txtBottom, txtBottomFull, txtTopRight, txtBottomRight,
		                   noteInfo.color, noteInfo.textAlign, noteInfo.alarmText, noteInfo.id, isWidget);
	}
	
}
