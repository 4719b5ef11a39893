/*
 * Resolves a Typeface from a font name. When only a context is given, it reads the name from the
 * default shared preferences under "pref_font". Names ending in .ttf are loaded from the app's
 * assets under fonts/ and cached by path, the three built-in names map to system faces, and
 * anything else gets Typeface.DEFAULT.
 */
package com.mitaria.util.fonts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Typefaces";
    
    public static final String FONT_SANS = "Sans";
    public static final String FONT_SERIF = "Serif";
    public static final String FONT_MONOSPACE = "Monospace";
    /**
     * FONT_DEFAULT equals FONT_SANS, so an unset preference resolves to the sans-serif face.
     */
    public static final String FONT_DEFAULT = "Sans";
 
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    
    private static final String FONT_PATH = "fonts/";
    private static final String FONT_FILE_SUFFIX = ".ttf";
    
    private static SharedPreferences mSharedPrefs;
 
    public static Typeface get(Context c) {
    	
    	mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
    	
    	String fontPref = mSharedPrefs.getString("pref_font", FONT_DEFAULT);
    	
    	return getByFontName(c, fontPref);
    }
    
    public static Typeface getByFontName(Context c, String fontName) {
    	Typeface tf = null;
    	
    	// check if its any embedded font
    	if (fontName.endsWith(FONT_FILE_SUFFIX)) {
        	tf = Typefaces.get(c, FONT_PATH + fontName);
        }
        // check defaults
        else if(fontName.equals(FONT_SANS))
        	tf = Typeface.SANS_SERIF;
        else if(fontName.equals(FONT_SERIF))
        	tf = Typeface.SERIF;
        else if(fontName.equals(FONT_MONOSPACE))
        	tf = Typeface.MONOSPACE;
        // default
        else
        	tf = Typeface.DEFAULT;
    	
    	return tf;
    }
 
    private static Typeface get(Context c, String name) {
        // The lock makes the check-then-put atomic. A failed load is logged, returns null and
        // caches nothing, so the next call for that name tries loading it again.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name, t);
                } catch (Exception e) {
                	Log.e(TAG, "Could not get typeface '" + name + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
