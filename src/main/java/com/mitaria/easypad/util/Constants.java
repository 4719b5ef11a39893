/*
 * Holds the app-wide keys and numeric codes shared by activities and classes: intent extra names,
 * SharedPreferences keys and their stored string values, note layout and text option codes,
 * activity request codes, menu option ids and backup file naming. Because this is an interface,
 * every field is implicitly public static final, so a class can implement it and use the names
 * without qualifying them.
 */
package com.mitaria.easypad.util;

import android.graphics.Color;

/*
 * Constants class. Only contains static values used on different activities and classes.
 */
public interface Constants {
    // Extras
    public static final String EXTRA_NOTE_ID = "EXTRA_NOTE_ID";
    /**
     * Apart from EXTRA_ALARM_ID, every extra key in this group has a string equal to its own
     * constant name, so the keys stay distinct as long as the names do.
     */
    public static final String EXTRA_NOTE_CONTENTS = "EXTRA_NOTE_CONTENTS";
    public static final String EXTRA_NOTHING_DONE = "EXTRA_NOTHING_DONE";
    public static final String EXTRA_FONT_SIZE = "EXTRA_FONT_SIZE";
    public static final String EXTRA_IS_WIDGET = "EXTRA_IS_WIDGET";
    public static final String EXTRA_IS_CONFIG_WIDGET = "EXTRA_IS_CONFIG_WIDGET";
    public static final String EXTRA_IS_CONFIG_EXISTING = "EXTRA_IS_CONFIG_EXISTING";
    public static final String EXTRA_EDIT_FROM_LIST = "EXTRA_EDIT_FROM_LIST";
    public static final String EXTRA_CURRENT_PAGE = "EXTRA_CURRENT_PAGE";
    public static final String EXTRA_NOTE_LAYOUT = "EXTRA_NOTE_LAYOUT";
    public static final String EXTRA_TEXT_ALIGN = "EXTRA_TEXT_ALIGN";
    public static final String EXTRA_FILENAME = "EXTRA_FILENAME";
    public static final String EXTRA_ALARM_NOTE_TEXT = "EXTRA_ALARM_NOTE_TEXT";
    /**
     * The key string here is PREF_ALARM_ID, not EXTRA_ALARM_ID, so the sender and the receiver
     * must both go through this constant for the extra to be found.
     */
    public static final String EXTRA_ALARM_ID = "PREF_ALARM_ID";
    public static final String EXTRA_SHARE_TEXT = "EXTRA_SHARE_TEXT";
    public static final String EXTRA_IS_RESTORE_PURCHASE = "EXTRA_IS_RESTORE_PURCHASE";

    // Default note config
    public static final String PREF_DEFAULT_NOTE_CONFIG = "default_note_config";
    public static final String PREF_DEFAULT_NOTE_CONFIG_LAYOUT = "PREF_DEFAULT_NOTE_CONFIG_LAYOUT";
    public static final String PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE = "PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE";
    public static final String PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN = "PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN";

    // Default note preferences
    public static final int DEFAULT_NOTE_LAYOUT = 0;
    /**
     * Each default is 0, which is the first code of its group below: the layout default matches
     * NOTE_COLOR_DEFAULT, the font size default matches FONT_SIZE_SMALL and the align default
     * matches TEXT_ALIGN_CENTER.
     */
    public static final int DEFAULT_FONT_SIZE = 0;
    public static final int DEFAULT_TEXT_ALIGN = 0;

    // Note layout (color and background)
    public static final int NOTE_COLOR_DEFAULT = 0;
    /**
     * Layout codes run from 0 to 23 with no gaps, so a new layout needs the next free number to
     * keep every code distinct.
     */
    public static final int NOTE_COLOR_LIGHT = 1;
    public static final int NOTE_COLOR_PINK = 2;
    public static final int NOTE_COLOR_SALMON = 3;
    public static final int NOTE_COLOR_VIOLET = 4;
    public static final int NOTE_COLOR_YELLOW = 5;
    public static final int NOTE_COLOR_GREEN = 6;
    public static final int NOTE_COLOR_BLUE = 7;
    public static final int NOTE_COLOR_RED = 8;
    public static final int NOTE_COLOR_WHITE = 9;
    public static final int NOTE_COLOR_ANDROID = 10;
	public static final int NOTE_COLOR_TRANSP = 11;
	public static final int NOTE_COLOR_3D = 12;
	public static final int NOTE_COLOR_PATCH = 13;
	public static final int NOTE_COLOR_PAPER = 14;
	public static final int NOTE_COLOR_DEFAULT_CLIP = 15;
	public static final int NOTE_COLOR_LIGHT_CLIP = 16;
	public static final int NOTE_COLOR_PINK_CLIP = 17;
	public static final int NOTE_COLOR_PAPER1 = 18;
	public static final int NOTE_COLOR_PAPER2 = 19;
	public static final int NOTE_COLOR_PAPER3 = 20;
	public static final int NOTE_COLOR_PAPER4 = 21;
	public static final int NOTE_COLOR_PAPER5 = 22;
	public static final int NOTE_COLOR_PAPER6 = 23;
	
	
	
	// Widget
	public static final int IS_WIDGET_TRUE = 1;
	/**
	 * Widget state is kept as an int flag, 1 for true and 0 for false.
	 */
	public static final int IS_WIDGET_FALSE = 0;

    // Font size & align values
    public static final int FONT_SIZE_SMALL = 0;
    public static final int FONT_SIZE_MEDIUM = 1;
    public static final int FONT_SIZE_LARGE = 2;
    public static final int FONT_SIZE_EXTRA_LARGE = 3;
    /**
     * Each count is one more than the largest code it counts: sizes 0 to 3 give 4, and the aligns
     * 0 to 2 below give 3. The matching count must change whenever a size or an align is added.
     */
    public static final int NUM_FONT_SIZES = 4;
    public static final int TEXT_ALIGN_CENTER = 0;
    public static final int TEXT_ALIGN_LEFT = 1;
    public static final int TEXT_ALIGN_RIGHT = 2;
    public static final int NUM_TEXT_ALIGNS = 3;

    // Request codes
    public static final int REQUEST_MORE_OPTIONS = 1;
    /**
     * Request codes must stay distinct so that an activity result can be matched to its request; 2
     * is not used, so the values go from 1 straight to 3.
     */
    public static final int REQUEST_EDIT_NOTE = 3;
    public static final int REQUEST_CONFIG_NOTE = 4;
    public static final int REQUEST_ADD_NOTE = 5;
    public static final int REQUEST_FILL_WITH_EXISTING_NOTE = 6;
    public static final int REQUEST_MANAGE_BACKUP_FILES = 7;
    public static final int REQUEST_RESTORE_BACKUP = 8;
    public static final int REQUEST_LOAD_FROM_SD = 9;
    public static final int REQUEST_SAVE_TO_SD = 10;

    // Menu options
    public static final int OPT_SEND = 1;
    /**
     * Menu option ids run from 1 to 7 with no gaps.
     */
    public static final int OPT_COPY = 2;
    public static final int OPT_PASTE = 3;
    public static final int OPT_CUT = 4;
    public static final int OPT_NOTE_COLOR = 5;
    public static final int OPT_FONT_COLOR = 6;
    public static final int OPT_FILL_WITH_EXISTING_NOTE = 7;
    /**
     * These are string keys, not option ids, and each one's value equals its constant name.
     */
    public static final String SELECTED_OPTION = "SELECTED_OPTION";
    public static final String SELECTED_NOTE_COLOR = "SELECTED_NOTE_COLOR";
    public static final String SELECTED_TEXT_COLOR = "SELECTED_TEXT_COLOR";

    // File names
    public static final String AUT_BACKUP_PREFIX = "backup_";
    public static final String BACKUP_FILE_EXT_TXT = ".txt";
    /**
     * The name ends in QNB but the extension value is .epb, so search by the value when tracing
     * backup file handling.
     */
    public static final String BACKUP_FILE_EXT_QNB = ".epb";

    /**
     * Separator for note pages, going by the name; any code that writes or splits on it must use
     * this same constant, because only an exact match of the full string counts.
     */
    public static final String NOTE_PAGE_SEP = "@@@@@@@@@EASYPAD@@@@@@@@@";

    // Preferences
    public static final String PREF_NOTE_ID = "noteId";
    /**
     * The noteId preference starts at 100000000, which is well inside the int range (at most
     * 2147483647).
     */
    public static final int PREF_NOTE_ID_DEFAULT = 100000000;
    public static final String PREF_ACTION_COUNT = "actionCount";
    public static final int PREF_ACTION_COUNT_DEFAULT = 0;
    /**
     * Android version codes are positive, so -1 cannot clash with a real version code.
     */
    public static final int UNKNOWN_VERSION_CODE = -1;
    public static final String PREF_IS_PRE_VC_16 = "PREF_IS_PRE_VC_16";

    public static final String PREF_NOTES_ORDER = "pref_notes_order";
    /**
     * The default order has the same text as newest first, so a stored default and
     * PREF_NOTES_ORDER_VAL_NEWEST_FIRST compare equal with equals().
     */
    public static final String PREF_NOTES_ORDER_VAL_DEFAULT = "Newest first";
    public static final String PREF_NOTES_ORDER_VAL_NEWEST_FIRST = "Newest first";
    public static final String PREF_NOTES_ORDER_VAL_OLDEST_FIRST = "Oldest first";
    public static final String PREF_NOTES_ORDER_VAL_BY_NAME_A_Z = "By name: A - Z";
    public static final String PREF_NOTES_ORDER_VAL_BY_NAME_Z_A = "By name: Z - A";
    public static final String PREF_NOTES_ORDER_VAL_LAST_UPDATE = "Last update";

    public static final String PREF_ENABLE_NOTIF = "enable_notif";
    public static final String PREF_ENABLE_NOTIF_NEW = "enable_notif_new";
    public static final String PREF_ENABLE_BACKUP = "enable_backup";
    public static final String PREF_BACKUP_FREQ = "backup_freq";
    /**
     * The backup frequency default appears twice, as the int 5 and the string "5"; the two must be
     * changed together.
     */
    public static final int PREF_BACKUP_FREQ_DEFAULT_INT = 5;
    public static final String PREF_BACKUP_FREQ_DEFAULT_STRING = "5";
    public static final String PREF_SHOW_CREATION_TIME = "pref_show_creation_time";
    public static final String PREF_SHOW_KEYBOARD = "pref_show_keyboard";
    public static final String PREF_ENABLE_PINCODE = "pref_enable_pincode";
    public static final String PREF_PINCODE_VALUE = "pref_pincode_value";
    public static final String PREF_SPELL_CHECK = "pref_spell_check";
    public static final String PREF_REMINDER_MIN_INTERVAL = "pref_reminder_min_interval";
    public static final String PREF_NOTES_PREVIEW = "pref_notes_preview";
    public static final String PREF_FONT = "pref_font";
    public static final String PREF_ALARM_RINGTONE = "pref_alarm_ringtone";
    public static final String PREF_IS_APPGRATIS = "PREF_IS_APPGRATIS";
    public static final String PREF_NOTIF_ID_COUNTER = "PREF_NOTIF_ID_COUNTER";
    public static final String PREF_ALARM_PREFIX = "ALARM_";
    public static final String PREF_ALARM_LIST = "PREF_ALARM_LIST";
    // Notes preview
    public static final String PREF_NOTES_PREVIEW_VAL_SHORT = "Short";
    /**
     * As with the notes order, the default preview value has the same text as the whole-note
     * value, so the two compare equal as strings.
     */
    public static final String PREF_NOTES_PREVIEW_VAL_DEFAULT = "Whole note";
    public static final String PREF_NOTES_PREVIEW_VAL_LARGE = "Large";
    public static final String PREF_NOTES_PREVIEW_VAL_WHOLE_NOTE = "Whole note";
    /**
     * These numbers go with the Short and Large preview values; Whole note has no number here.
     */
    public static final int PREVIEW_SHORT = 50;
    public static final int PREVIEW_LARGE = 150;

    // Default values
    public static final int DEFAULT_FONT_COLOR = Color.BLACK;
    /**
     * Page numbering starts at 1, not 0.
     */
    public static final int DEFAULT_CURRENT_PAGE = 1;
    /**
     * The default tag is two single-quote characters, not an empty string, so its length is 2.
     */
    public static final String DEFAULT_NOTE_TAG = "''";
}
