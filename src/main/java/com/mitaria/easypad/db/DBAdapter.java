/*
 * Wraps the SQLite notes table, one row per widget id, with insert, update, delete, lookup and
 * ordered search calls. open must run before any other method, because they all use the db field
 * it sets; close shuts the helper. Methods that change a note's content, tag or widget flag also
 * stamp the last-update time, once as formatted text and once as epoch milliseconds. getOrderBy
 * turns a preference value into the ORDER BY clause that listing and search share. Cursors
 * returned here are the caller's to close.
 */
package com.mitaria.easypad.db;

import static com.mitaria.easypad.db.DBConstants.*;
import static com.mitaria.easypad.util.Constants.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mitaria.easypad.util.Utils;

import java.util.Calendar;

public class DBAdapter {
	
	protected final Context context; 
	protected DBAdapterHelper DBHelper;
	/**
	 * Null until open is called.
	 */
	protected SQLiteDatabase db;
	
	public DBAdapter(Context ctx){
		
		context = ctx;
		DBHelper = new DBAdapterHelper(context);	
	}
	
	
    //---opens the database---  
    public synchronized DBAdapter open() throws SQLException{
            db = DBHelper.getWritableDatabase();
            return this;
    }

    //---closes the database---  
    public synchronized void close(){
            DBHelper.close();
    }
    
    //---insert or replace a note into the database---
    public void insertOrReplaceNote(int widgetId, String note, int noteLayout, 
    		int fontSize, int fontColor, int isWidget, int textAlign, 
    		int currentPage) {
    	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE, note);
        initialValues.put(COLUMN_NOTE_LAYOUT, noteLayout);
        initialValues.put(COLUMN_FONT_SIZE, fontSize);
        initialValues.put(COLUMN_FONT_COLOR, fontColor);   
        initialValues.put(COLUMN_IS_WIDGET, isWidget); 
        initialValues.put(COLUMN_TEXT_ALIGN, textAlign); 
        initialValues.put(COLUMN_CURRENT_PAGE, currentPage); 
        
        // The moment is stored twice: as formatted text for display and as milliseconds, which
        // getOrderBy uses for ordering.
        String sNow = Utils.getLongDateTime(Calendar.getInstance().getTimeInMillis());
        long lNow = Calendar.getInstance().getTimeInMillis();
        
        initialValues.put(COLUMN_LAST_UPDATE, sNow);
        initialValues.put(COLUMN_LAST_UPDATE_TS, lNow);
        
        // Existence is checked by querying the widget id: an existing row is updated and keeps its
        // creation times, while a new row also gets the id and creation times equal to this update
        // time.
        Cursor c = getNote(widgetId);
        
        if (c.moveToFirst()) {
	        db.update(TABLE_NOTES, initialValues, COLUMN_WIDGET_ID+ "=?", 
					new String[]{String.valueOf(widgetId)});
        }
        else{
        	initialValues.put(COLUMN_WIDGET_ID, widgetId);
        	
            initialValues.put(COLUMN_CREATION_TIME, sNow);
            initialValues.put(COLUMN_CREATION_TIME_TS, lNow);
        	
        	db.insert(TABLE_NOTES, null, initialValues);
        }
        
        // The lookup cursor never leaves this method, so it is closed here.
        c.close();
    }
    
    //---updates a note tag---
    public int updateNoteTag(int widgetId, String noteTag) {
        	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE_TAG, noteTag);
        
        String sNow = Utils.getLongDateTime(Calendar.getInstance().getTimeInMillis());
        long lNow = Calendar.getInstance().getTimeInMillis();
        
        initialValues.put(COLUMN_LAST_UPDATE, sNow);
        initialValues.put(COLUMN_LAST_UPDATE_TS, lNow);
        
		// Returns the number of rows changed, which is 0 when no note has this widget id.
		return db.update(TABLE_NOTES, initialValues, COLUMN_WIDGET_ID+ "=?", 
				new String[]{String.valueOf(widgetId)});
    }
    
    //---insert a note into the database---
    public void insertNote(int widgetId, String note, int noteLayout, 
    		int fontSize, int fontColor, String lastUpdate, 
    		String creationTime, int isWidget, int textAlign, 
    		int currentPage, String noteTag, long creationTimeTs,
    		long lastUpdateTs) {
    	
    	// Unlike insertOrReplaceNote, every value, including both pairs of times, comes from the
    	// caller. Widget id is the primary key, so inserting an id that already exists fails;
    	// SQLiteDatabase.insert reports this as -1, and this void method returns nothing.
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE, note);
        initialValues.put(COLUMN_NOTE_LAYOUT, noteLayout);
        initialValues.put(COLUMN_FONT_SIZE, fontSize);
        initialValues.put(COLUMN_FONT_COLOR, fontColor);   
        initialValues.put(COLUMN_IS_WIDGET, isWidget);              
        initialValues.put(COLUMN_LAST_UPDATE, lastUpdate);        	 
        initialValues.put(COLUMN_WIDGET_ID, widgetId);
        initialValues.put(COLUMN_CREATION_TIME, creationTime);
        initialValues.put(COLUMN_TEXT_ALIGN, textAlign); 
        initialValues.put(COLUMN_CURRENT_PAGE, currentPage);
        initialValues.put(COLUMN_NOTE_TAG, noteTag);
        initialValues.put(COLUMN_CREATION_TIME_TS, creationTimeTs);
        initialValues.put(COLUMN_LAST_UPDATE_TS, lastUpdateTs);       
        
        db.insert(TABLE_NOTES, null, initialValues);
    }

    //---set the isWidget value of a note in the database---   
    public long setIsWidget(int widgetId, int isWidget) {
    	
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_IS_WIDGET, isWidget);
        
        String sNow = Utils.getLongDateTime(Calendar.getInstance().getTimeInMillis());
        long lNow = Calendar.getInstance().getTimeInMillis();
        
        initialValues.put(COLUMN_LAST_UPDATE, sNow);
        initialValues.put(COLUMN_LAST_UPDATE_TS, lNow);      
    	
		// Returns the count of updated rows, widened to a long.
		return db.update(TABLE_NOTES, initialValues, COLUMN_WIDGET_ID+ "=?", 
				new String[]{String.valueOf(widgetId)});
    }
    
    
    //---set the creation and last update ts of a note in the database--- 
    public long updateTimestampsWidget(int widgetId, long creationTimeTs, 
    		long lastUpdateTs) {
    	
    	// Only the two millisecond columns change here; the formatted text time columns are left
    	// untouched.
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_CREATION_TIME_TS, creationTimeTs);
        initialValues.put(COLUMN_LAST_UPDATE_TS, lastUpdateTs);       
    	
		return db.update(TABLE_NOTES, initialValues, COLUMN_WIDGET_ID+ "=?", 
				new String[]{String.valueOf(widgetId)});
    }
    
    //---deletes a note---  
	public int deleteNote(int widgetId){  		
			// The id is quoted as text, but SQLite applies the integer column's affinity to the
			// literal, so '5' still matches row 5; returns the number of rows deleted.
			String where = COLUMN_WIDGET_ID+ " = '"+widgetId+"'";            
	        return db.delete(TABLE_NOTES, where, null);
	}
    
    
    //---deletes all notes---  
    public int deleteAllNotes() {
        return db.delete(TABLE_NOTES, null, null);
    }
    
    //---deletes all notes except those having a widget---  
    public int deleteAllNotesExceptWidgets() {
    	
    	// Removes only rows whose widget flag equals IS_WIDGET_FALSE and leaves rows with any
    	// other flag value.
    	String where = COLUMN_IS_WIDGET + " = '"+IS_WIDGET_FALSE+"'";
        return db.delete(TABLE_NOTES, where, null);
    }
     
 
    //---retrieves a particular note---
    public Cursor getNote(int widgetId) {
    	
    	// Yields at most one row because widget id is the primary key; the widget id itself is not
    	// among the returned columns.
    	String where = COLUMN_WIDGET_ID+ " = '"+widgetId+"'";
            return db.query(TABLE_NOTES, new String[] {
                    		COLUMN_NOTE,                        		
                    		COLUMN_NOTE_LAYOUT,
                    		COLUMN_FONT_SIZE,
                    		COLUMN_FONT_COLOR,
                    		COLUMN_TEXT_ALIGN,
                    		COLUMN_CURRENT_PAGE,
                    		COLUMN_NOTE_TAG
                    		}, where, null,
                    		null, null, null);
    }   
    
    //---retrieves the tag of a particular note---
    public Cursor getNoteTag(int widgetId) {
    	
    	String where = COLUMN_WIDGET_ID + " = '"+widgetId+"'";
            // Returns a single-column cursor, which is empty when the id is absent.
            return db.query(TABLE_NOTES, new String[] {COLUMN_NOTE_TAG}, 
                    		where, null,
                    		null, null, null);
    }
    

	/**
	 * The ORDER BY clause for a notes-order preference value.
	 */
	private static String getOrderBy(String order) {
		// order must be non-null because it is compared with equals; for example, the A to Z value
		// sorts tags ascending while ignoring case, and any unknown value falls back to newest
		// creation first.
		String orderBy;	
			
		if (order.equals(PREF_NOTES_ORDER_VAL_LAST_UPDATE)){ 
	        orderBy = COLUMN_LAST_UPDATE_TS + " DESC";
	    }		
	    else if (order.equals(PREF_NOTES_ORDER_VAL_OLDEST_FIRST)){ 
	        orderBy = COLUMN_CREATION_TIME_TS + " ASC";
	    } 
		else if (order.equals(PREF_NOTES_ORDER_VAL_NEWEST_FIRST)){ 
	        orderBy = COLUMN_CREATION_TIME_TS + " DESC";
		} 
	    else if (order.equals(PREF_NOTES_ORDER_VAL_BY_NAME_A_Z)){ 
	        orderBy = COLUMN_NOTE_TAG + " COLLATE NOCASE ASC";
	    }	
	    else if (order.equals(PREF_NOTES_ORDER_VAL_BY_NAME_Z_A)){ 
	        orderBy = COLUMN_NOTE_TAG + " COLLATE NOCASE DESC";
	    } 
		else{ // Default: Newest first
			orderBy = COLUMN_CREATION_TIME_TS + " DESC";
		} 
		return orderBy;
	}

    //---retrieves all the notes---   
	public Cursor getAllNotes(String order) {  
		String orderBy = getOrderBy(order);
		
		// A null column array selects every column.
		return db.query(TABLE_NOTES, null, null, 
				null, null, null, orderBy);
    }

    //---search notes---   
	public Cursor searchNotes(String order, String query) {  
		String orderBy = getOrderBy(order);
		
		// query must be non-null; after trimming, "  milk " becomes "%milk%" and matches the text
		// anywhere in the tag or the body. A % or _ typed by the user still acts as a LIKE
		// wildcard, and SQLite's LIKE ignores case for ASCII letters.
		query = query.trim();
		// Bound arguments keep the search text out of the SQL
		String where = COLUMN_NOTE_TAG + " LIKE ? OR " + 
				COLUMN_NOTE + " LIKE ?";
		String[] whereArgs = new String[]{"%"+query+"%", "%"+query+"%"};
		return db.query(TABLE_NOTES, null, where, 
				whereArgs, null, null, orderBy);
    }
}
