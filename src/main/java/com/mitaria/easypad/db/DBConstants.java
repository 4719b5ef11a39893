/*
 * Names the database file, the schema version and the notes table columns that the adapter and its
 * helper share.
 */
package com.mitaria.easypad.db;

public interface DBConstants {

	 static final String DATABASE_NAME = "easypad.db";
	 /**
	  * Raising this makes the helper's onUpgrade run on existing databases.
	  */
	 static final int DATABASE_VERSION = 2;
	 
	 static final String TABLE_NOTES = "notes";
	 
	 static final String COLUMN_WIDGET_ID = "widget_id";
	 static final String COLUMN_NOTE = "note";
	 /**
	  * The layout value is stored in a column named note_color; changing this string would not
	  * rename the column in existing databases.
	  */
	 static final String COLUMN_NOTE_LAYOUT = "note_color";
	 static final String COLUMN_FONT_SIZE = "font_size";
	 static final String COLUMN_FONT_COLOR = "font_color";
	 static final String COLUMN_IS_WIDGET = "is_widget";
	 static final String COLUMN_TEXT_ALIGN = "text_align";
	 static final String COLUMN_CREATION_TIME = "creation_time";
	 static final String COLUMN_CURRENT_PAGE = "current_page";
	 static final String COLUMN_LAST_UPDATE = "last_update";	 
	 static final String COLUMN_NOTE_TAG = "note_tag";
	 static final String COLUMN_CREATION_TIME_TS = "creation_time_ts";
	 static final String COLUMN_LAST_UPDATE_TS = "last_update_ts";

}
