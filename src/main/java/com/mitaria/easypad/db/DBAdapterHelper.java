/*
 * Creates and upgrades the notes database through SQLiteOpenHelper, which calls onCreate for a new
 * file and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.mitaria.easypad.db;

import static com.mitaria.easypad.db.DBConstants.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitaria.easypad.util.Utils;

import java.util.Calendar;

public class DBAdapterHelper extends SQLiteOpenHelper {
	
	public DBAdapterHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);        
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Both time defaults are written into the table definition as literals, so every row
    	// inserted without explicit times gets the moment the table was created, not its own
    	// insert time.
    	long now = Calendar.getInstance().getTimeInMillis();
    	db.execSQL(""
    			+ "CREATE TABLE "+ TABLE_NOTES
    			+ " ("+ COLUMN_WIDGET_ID + " INTEGER PRIMARY KEY," 	
    			+ COLUMN_NOTE +" TEXT DEFAULT '',"
                + COLUMN_NOTE_LAYOUT +" INTEGER DEFAULT 0,"  
    			+ COLUMN_FONT_SIZE +" INTEGER DEFAULT 1," 
                + COLUMN_FONT_COLOR +" INTEGER DEFAULT -16777216," 
    			+ COLUMN_CREATION_TIME + " TEXT DEFAULT '" + 
    			Utils.getLongDateTime(now) + "', "
    			+ COLUMN_LAST_UPDATE + " TEXT DEFAULT '" + 
    			Utils.getLongDateTime(now) + "', "
    			+ COLUMN_IS_WIDGET + " INTEGER DEFAULT 1," 
                + COLUMN_TEXT_ALIGN +" INTEGER DEFAULT 0,"  
    			+ COLUMN_CURRENT_PAGE +" INTEGER DEFAULT 1," 
                + COLUMN_NOTE_TAG +" TEXT DEFAULT ''," 
    			+ COLUMN_CREATION_TIME_TS + " INTEGER DEFAULT " + 
    			now + ","
                + COLUMN_LAST_UPDATE_TS +" INTEGER DEFAULT " + now + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only version 1 is migrated, by adding the two millisecond columns; every existing row
    	// gets the upgrade moment as both its creation stamp and its last-update stamp.
    	if (oldVersion == 1) {
    		// First upgrade
    		
    		long now = Calendar.getInstance().getTimeInMillis();
    		
    		db.execSQL("ALTER TABLE "+ TABLE_NOTES + " ADD COLUMN " + 
    				COLUMN_CREATION_TIME_TS + " INTEGER DEFAULT "+ now);
    		db.execSQL("ALTER TABLE "+ TABLE_NOTES + " ADD COLUMN " + 
    				COLUMN_LAST_UPDATE_TS + " INTEGER DEFAULT "+ now);
    	}
    }
}
