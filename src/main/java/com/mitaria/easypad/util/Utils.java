/*
 * Supplies static helpers for a note widget. Four parallel tables (layouts, drawables, mini
 * drawables and paddings) are filled once when the class loads. Index math maps a design, font
 * size and text alignment to one of 288 layouts, and maps a layout back to one of 24 designs. The
 * design index also picks the base padding, which setEditTextPaddingForDesign scales by screen
 * density and orientation. Other methods share text through an ACTION_SEND chooser, optionally
 * writing it to a cache file first. The rest format and parse dates, build preference keys and
 * reserve alarm notification ids in shared preferences.
 */
package com.mitaria.easypad.util;

import static com.mitaria.easypad.util.Constants.*;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.easypad.R;
import com.mitaria.util.notifications.Notifications;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Layout ids in twelve blocks of 24 designs. The first three blocks are the unsuffixed, _left
	 * and _right layouts for the base size; the same three follow for _medium, _large and
	 * _extra_large. getLayoutPosByParams computes positions into this list.
	 */
	private static List<Integer> noteLayout = new ArrayList<Integer>();
	/**
	 * One drawable per design, in the same order as each layout block. Its size, 24, is the block
	 * width used by every index calculation below.
	 */
	private static List<Integer> noteDrawable = new ArrayList<Integer>();
	/**
	 * Small previews in the same design order. getDrawableMiniPosByLayoutPos relies on this list
	 * having as many entries as noteDrawable.
	 */
	private static List<Integer> noteDrawableMini = new ArrayList<Integer>();
	/**
	 * Base padding per design, in noteDrawable order. setEditTextPaddingForDesign reduces these by
	 * density before applying them.
	 */
	private static List<NotePadding> mListNotePadding = new ArrayList<NotePadding>();
	
	/**
	 * Fraction of the base padding removed for each density bucket. At 0.6 a base of 40 drops to
	 * 16; the XHDPI value 0 keeps the base unchanged.
	 */
	public static final double PADDING_PC_LDPI = 0.7;
	public static final double PADDING_PC_MDPI = 0.6;
	public static final double PADDING_PC_TVDPI = 0.1;
	public static final double PADDING_PC_HDPI = 0.23;
	public static final double PADDING_PC_XHDPI = 0;
	
	/**
	 * Fraction added back to the already reduced left padding, only in landscape. Top, right and
	 * bottom get no landscape change.
	 */
	private static final double PADDING_PC_LANDSCAPE_EXTRA_LDPI = 0.15;
	private static final double PADDING_PC_LANDSCAPE_EXTRA_MDPI = 0.2;
	private static final double PADDING_PC_LANDSCAPE_EXTRA_TVDPI = 0.46;
	private static final double PADDING_PC_LANDSCAPE_EXTRA_HDPI = 0.2;
	private static final double PADDING_PC_LANDSCAPE_EXTRA_XHDPI = 0.3;
	
    /**
     * Returns the field itself, not a copy, so a caller that changes the list alters the table
     * that every index calculation relies on.
     */
    public static List<Integer> getNoteLayout() {
		return noteLayout;
	}
	
	public static List<Integer> getNoteDrawable() {
		return noteDrawable;
	}
	
	public static List<Integer> getNoteDrawableMini() {
		return noteDrawableMini;
	}

	/**
	 * Already run once by the static block below. Each further call appends all 288 ids again and
	 * changes the list sizes the lookups depend on, so it is meant to run only once.
	 */
	public static void initNoteLayouts() {
         // The design order inside every block must match noteDrawable, because a layout's design
         // is recovered as its position modulo 24.
         noteLayout.add(R.layout.main_widget);
         noteLayout.add(R.layout.main_widget_light);
         noteLayout.add(R.layout.main_widget_pink);
         noteLayout.add(R.layout.main_widget_salmon);
         noteLayout.add(R.layout.main_widget_violet);
         noteLayout.add(R.layout.main_widget_yellow);
         noteLayout.add(R.layout.main_widget_green);
         noteLayout.add(R.layout.main_widget_blue);
         noteLayout.add(R.layout.main_widget_red);
         noteLayout.add(R.layout.main_widget_white);
         noteLayout.add(R.layout.main_widget_android);
         noteLayout.add(R.layout.main_widget_transp);
         noteLayout.add(R.layout.main_widget_3d);
         noteLayout.add(R.layout.main_widget_patch);
         noteLayout.add(R.layout.main_widget_paper);
         noteLayout.add(R.layout.main_widget_clip);
         noteLayout.add(R.layout.main_widget_light_clip);
         noteLayout.add(R.layout.main_widget_pink_clip);
         noteLayout.add(R.layout.main_widget_paper1);
         noteLayout.add(R.layout.main_widget_paper2);
         noteLayout.add(R.layout.main_widget_paper3);
         noteLayout.add(R.layout.main_widget_paper4);
         noteLayout.add(R.layout.main_widget_paper5);
         noteLayout.add(R.layout.main_widget_paper6);

         // Base-size _left block, starting at index 24; getLayoutPosByParams reaches it with
         // textAlign 1.
         noteLayout.add(R.layout.main_widget_left);
         noteLayout.add(R.layout.main_widget_light_left);
         noteLayout.add(R.layout.main_widget_pink_left);
         noteLayout.add(R.layout.main_widget_salmon_left);
         noteLayout.add(R.layout.main_widget_violet_left);
         noteLayout.add(R.layout.main_widget_yellow_left);
         noteLayout.add(R.layout.main_widget_green_left);
         noteLayout.add(R.layout.main_widget_blue_left);
         noteLayout.add(R.layout.main_widget_red_left);
         noteLayout.add(R.layout.main_widget_white_left);
         noteLayout.add(R.layout.main_widget_android_left);
         noteLayout.add(R.layout.main_widget_transp_left);
         noteLayout.add(R.layout.main_widget_3d_left);
         noteLayout.add(R.layout.main_widget_patch_left);
         noteLayout.add(R.layout.main_widget_paper_left);
         noteLayout.add(R.layout.main_widget_clip_left);
         noteLayout.add(R.layout.main_widget_light_clip_left);
         noteLayout.add(R.layout.main_widget_pink_clip_left);
         noteLayout.add(R.layout.main_widget_paper1_left);
         noteLayout.add(R.layout.main_widget_paper2_left);
         noteLayout.add(R.layout.main_widget_paper3_left);
         noteLayout.add(R.layout.main_widget_paper4_left);
         noteLayout.add(R.layout.main_widget_paper5_left);
         noteLayout.add(R.layout.main_widget_paper6_left);

         // Base-size _right block, starting at index 48, reached with textAlign 2.
         noteLayout.add(R.layout.main_widget_right);
         noteLayout.add(R.layout.main_widget_light_right);
         noteLayout.add(R.layout.main_widget_pink_right);
         noteLayout.add(R.layout.main_widget_salmon_right);
         noteLayout.add(R.layout.main_widget_violet_right);
         noteLayout.add(R.layout.main_widget_yellow_right);
         noteLayout.add(R.layout.main_widget_green_right);
         noteLayout.add(R.layout.main_widget_blue_right);
         noteLayout.add(R.layout.main_widget_red_right);
         noteLayout.add(R.layout.main_widget_white_right);
         noteLayout.add(R.layout.main_widget_android_right);
         noteLayout.add(R.layout.main_widget_transp_right);
         noteLayout.add(R.layout.main_widget_3d_right);
         noteLayout.add(R.layout.main_widget_patch_right);
         noteLayout.add(R.layout.main_widget_paper_right);
         noteLayout.add(R.layout.main_widget_clip_right);
         noteLayout.add(R.layout.main_widget_light_clip_right);
         noteLayout.add(R.layout.main_widget_pink_clip_right);
         noteLayout.add(R.layout.main_widget_paper1_right);
         noteLayout.add(R.layout.main_widget_paper2_right);
         noteLayout.add(R.layout.main_widget_paper3_right);
         noteLayout.add(R.layout.main_widget_paper4_right);
         noteLayout.add(R.layout.main_widget_paper5_right);
         noteLayout.add(R.layout.main_widget_paper6_right);

         // Medium group starting at 72, for fontSize 1, again ordered as unsuffixed, _left,
         // _right.
         noteLayout.add(R.layout.main_widget_medium);
         noteLayout.add(R.layout.main_widget_light_medium);
         noteLayout.add(R.layout.main_widget_pink_medium);
         noteLayout.add(R.layout.main_widget_salmon_medium);
         noteLayout.add(R.layout.main_widget_violet_medium);
         noteLayout.add(R.layout.main_widget_yellow_medium);
         noteLayout.add(R.layout.main_widget_green_medium);
         noteLayout.add(R.layout.main_widget_blue_medium);
         noteLayout.add(R.layout.main_widget_red_medium);
         noteLayout.add(R.layout.main_widget_white_medium);
         noteLayout.add(R.layout.main_widget_android_medium);
         noteLayout.add(R.layout.main_widget_transp_medium);
         noteLayout.add(R.layout.main_widget_3d_medium);
         noteLayout.add(R.layout.main_widget_patch_medium);
         noteLayout.add(R.layout.main_widget_paper_medium);
         noteLayout.add(R.layout.main_widget_clip_medium);
         noteLayout.add(R.layout.main_widget_light_clip_medium);
         noteLayout.add(R.layout.main_widget_pink_clip_medium);
         noteLayout.add(R.layout.main_widget_paper1_medium);
         noteLayout.add(R.layout.main_widget_paper2_medium);
         noteLayout.add(R.layout.main_widget_paper3_medium);
         noteLayout.add(R.layout.main_widget_paper4_medium);
         noteLayout.add(R.layout.main_widget_paper5_medium);
         noteLayout.add(R.layout.main_widget_paper6_medium);

         // _left_medium block, starting at 96.
         noteLayout.add(R.layout.main_widget_left_medium);
         noteLayout.add(R.layout.main_widget_light_left_medium);
         noteLayout.add(R.layout.main_widget_pink_left_medium);
         noteLayout.add(R.layout.main_widget_salmon_left_medium);
         noteLayout.add(R.layout.main_widget_violet_left_medium);
         noteLayout.add(R.layout.main_widget_yellow_left_medium);
         noteLayout.add(R.layout.main_widget_green_left_medium);
         noteLayout.add(R.layout.main_widget_blue_left_medium);
         noteLayout.add(R.layout.main_widget_red_left_medium);
         noteLayout.add(R.layout.main_widget_white_left_medium);
         noteLayout.add(R.layout.main_widget_android_left_medium);
         noteLayout.add(R.layout.main_widget_transp_left_medium);
         noteLayout.add(R.layout.main_widget_3d_left_medium);
         noteLayout.add(R.layout.main_widget_patch_left_medium);
         noteLayout.add(R.layout.main_widget_paper_left_medium);
         noteLayout.add(R.layout.main_widget_clip_left_medium);
         noteLayout.add(R.layout.main_widget_light_clip_left_medium);
         noteLayout.add(R.layout.main_widget_pink_clip_left_medium);
         noteLayout.add(R.layout.main_widget_paper1_left_medium);
         noteLayout.add(R.layout.main_widget_paper2_left_medium);
         noteLayout.add(R.layout.main_widget_paper3_left_medium);
         noteLayout.add(R.layout.main_widget_paper4_left_medium);
         noteLayout.add(R.layout.main_widget_paper5_left_medium);
         noteLayout.add(R.layout.main_widget_paper6_left_medium);

         // _right_medium block, starting at 120.
         noteLayout.add(R.layout.main_widget_right_medium);
         noteLayout.add(R.layout.main_widget_light_right_medium);
         noteLayout.add(R.layout.main_widget_pink_right_medium);
         noteLayout.add(R.layout.main_widget_salmon_right_medium);
         noteLayout.add(R.layout.main_widget_violet_right_medium);
         noteLayout.add(R.layout.main_widget_yellow_right_medium);
         noteLayout.add(R.layout.main_widget_green_right_medium);
         noteLayout.add(R.layout.main_widget_blue_right_medium);
         noteLayout.add(R.layout.main_widget_red_right_medium);
         noteLayout.add(R.layout.main_widget_white_right_medium);
         noteLayout.add(R.layout.main_widget_android_right_medium);
         noteLayout.add(R.layout.main_widget_transp_right_medium);
         noteLayout.add(R.layout.main_widget_3d_right_medium);
         noteLayout.add(R.layout.main_widget_patch_right_medium);
         noteLayout.add(R.layout.main_widget_paper_right_medium);
         noteLayout.add(R.layout.main_widget_clip_right_medium);
         noteLayout.add(R.layout.main_widget_light_clip_right_medium);
         noteLayout.add(R.layout.main_widget_pink_clip_right_medium);
         noteLayout.add(R.layout.main_widget_paper1_right_medium);
         noteLayout.add(R.layout.main_widget_paper2_right_medium);
         noteLayout.add(R.layout.main_widget_paper3_right_medium);
         noteLayout.add(R.layout.main_widget_paper4_right_medium);
         noteLayout.add(R.layout.main_widget_paper5_right_medium);
         noteLayout.add(R.layout.main_widget_paper6_right_medium);         

         // Large group starting at 144, for fontSize 2.
         noteLayout.add(R.layout.main_widget_large);
         noteLayout.add(R.layout.main_widget_light_large);
         noteLayout.add(R.layout.main_widget_pink_large);
         noteLayout.add(R.layout.main_widget_salmon_large);
         noteLayout.add(R.layout.main_widget_violet_large);
         noteLayout.add(R.layout.main_widget_yellow_large);
         noteLayout.add(R.layout.main_widget_green_large);
         noteLayout.add(R.layout.main_widget_blue_large);
         noteLayout.add(R.layout.main_widget_red_large);
         noteLayout.add(R.layout.main_widget_white_large);
         noteLayout.add(R.layout.main_widget_android_large);
         noteLayout.add(R.layout.main_widget_transp_large);
         noteLayout.add(R.layout.main_widget_3d_large);
         noteLayout.add(R.layout.main_widget_patch_large);
         noteLayout.add(R.layout.main_widget_paper_large);
         noteLayout.add(R.layout.main_widget_clip_large);
         noteLayout.add(R.layout.main_widget_light_clip_large);
         noteLayout.add(R.layout.main_widget_pink_clip_large);
         noteLayout.add(R.layout.main_widget_paper1_large);
         noteLayout.add(R.layout.main_widget_paper2_large);
         noteLayout.add(R.layout.main_widget_paper3_large);
         noteLayout.add(R.layout.main_widget_paper4_large);
         noteLayout.add(R.layout.main_widget_paper5_large);
         noteLayout.add(R.layout.main_widget_paper6_large);

         // _left_large block, starting at 168; index 173 in the example below falls here.
         noteLayout.add(R.layout.main_widget_left_large);
         noteLayout.add(R.layout.main_widget_light_left_large);
         noteLayout.add(R.layout.main_widget_pink_left_large);
         noteLayout.add(R.layout.main_widget_salmon_left_large);
         noteLayout.add(R.layout.main_widget_violet_left_large);
         noteLayout.add(R.layout.main_widget_yellow_left_large);
         noteLayout.add(R.layout.main_widget_green_left_large);
         noteLayout.add(R.layout.main_widget_blue_left_large);
         noteLayout.add(R.layout.main_widget_red_left_large);
         noteLayout.add(R.layout.main_widget_white_left_large);
         noteLayout.add(R.layout.main_widget_android_left_large);
         noteLayout.add(R.layout.main_widget_transp_left_large);
         noteLayout.add(R.layout.main_widget_3d_left_large);
         noteLayout.add(R.layout.main_widget_patch_left_large);
         noteLayout.add(R.layout.main_widget_paper_left_large);
         noteLayout.add(R.layout.main_widget_clip_left_large);
         noteLayout.add(R.layout.main_widget_light_clip_left_large);
         noteLayout.add(R.layout.main_widget_pink_clip_left_large);
         noteLayout.add(R.layout.main_widget_paper1_left_large);
         noteLayout.add(R.layout.main_widget_paper2_left_large);
         noteLayout.add(R.layout.main_widget_paper3_left_large);
         noteLayout.add(R.layout.main_widget_paper4_left_large);
         noteLayout.add(R.layout.main_widget_paper5_left_large);
         noteLayout.add(R.layout.main_widget_paper6_left_large);

         // _right_large block, starting at 192.
         noteLayout.add(R.layout.main_widget_right_large);
         noteLayout.add(R.layout.main_widget_light_right_large);
         noteLayout.add(R.layout.main_widget_pink_right_large);
         noteLayout.add(R.layout.main_widget_salmon_right_large);
         noteLayout.add(R.layout.main_widget_violet_right_large);
         noteLayout.add(R.layout.main_widget_yellow_right_large);
         noteLayout.add(R.layout.main_widget_green_right_large);
         noteLayout.add(R.layout.main_widget_blue_right_large);
         noteLayout.add(R.layout.main_widget_red_right_large);
         noteLayout.add(R.layout.main_widget_white_right_large);
         noteLayout.add(R.layout.main_widget_android_right_large);
         noteLayout.add(R.layout.main_widget_transp_right_large);
         noteLayout.add(R.layout.main_widget_3d_right_large);
         noteLayout.add(R.layout.main_widget_patch_right_large);
         noteLayout.add(R.layout.main_widget_paper_right_large);
         noteLayout.add(R.layout.main_widget_clip_right_large);
         noteLayout.add(R.layout.main_widget_light_clip_right_large);
         noteLayout.add(R.layout.main_widget_pink_clip_right_large);
         noteLayout.add(R.layout.main_widget_paper1_right_large);
         noteLayout.add(R.layout.main_widget_paper2_right_large);
         noteLayout.add(R.layout.main_widget_paper3_right_large);
         noteLayout.add(R.layout.main_widget_paper4_right_large);
         noteLayout.add(R.layout.main_widget_paper5_right_large);
         noteLayout.add(R.layout.main_widget_paper6_right_large);         

         // Extra large group starting at 216, for fontSize 3; the final _right_extra_large entry
         // ends at index 287.
         noteLayout.add(R.layout.main_widget_extra_large);
         noteLayout.add(R.layout.main_widget_light_extra_large);
         noteLayout.add(R.layout.main_widget_pink_extra_large);
         noteLayout.add(R.layout.main_widget_salmon_extra_large);
         noteLayout.add(R.layout.main_widget_violet_extra_large);
         noteLayout.add(R.layout.main_widget_yellow_extra_large);
         noteLayout.add(R.layout.main_widget_green_extra_large);
         noteLayout.add(R.layout.main_widget_blue_extra_large);
         noteLayout.add(R.layout.main_widget_red_extra_large);
         noteLayout.add(R.layout.main_widget_white_extra_large);
         noteLayout.add(R.layout.main_widget_android_extra_large);
         noteLayout.add(R.layout.main_widget_transp_extra_large);
         noteLayout.add(R.layout.main_widget_3d_extra_large);
         noteLayout.add(R.layout.main_widget_patch_extra_large);
         noteLayout.add(R.layout.main_widget_paper_extra_large);
         noteLayout.add(R.layout.main_widget_clip_extra_large);
         noteLayout.add(R.layout.main_widget_light_clip_extra_large);
         noteLayout.add(R.layout.main_widget_pink_clip_extra_large);
         noteLayout.add(R.layout.main_widget_paper1_extra_large);
         noteLayout.add(R.layout.main_widget_paper2_extra_large);
         noteLayout.add(R.layout.main_widget_paper3_extra_large);
         noteLayout.add(R.layout.main_widget_paper4_extra_large);
         noteLayout.add(R.layout.main_widget_paper5_extra_large);
         noteLayout.add(R.layout.main_widget_paper6_extra_large);

         noteLayout.add(R.layout.main_widget_left_extra_large);
         noteLayout.add(R.layout.main_widget_light_left_extra_large);
         noteLayout.add(R.layout.main_widget_pink_left_extra_large);
         noteLayout.add(R.layout.main_widget_salmon_left_extra_large);
         noteLayout.add(R.layout.main_widget_violet_left_extra_large);
         noteLayout.add(R.layout.main_widget_yellow_left_extra_large);
         noteLayout.add(R.layout.main_widget_green_left_extra_large);
         noteLayout.add(R.layout.main_widget_blue_left_extra_large);
         noteLayout.add(R.layout.main_widget_red_left_extra_large);
         noteLayout.add(R.layout.main_widget_white_left_extra_large);
         noteLayout.add(R.layout.main_widget_android_left_extra_large);
         noteLayout.add(R.layout.main_widget_transp_left_extra_large);
         noteLayout.add(R.layout.main_widget_3d_left_extra_large);
         noteLayout.add(R.layout.main_widget_patch_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper_left_extra_large);
         noteLayout.add(R.layout.main_widget_clip_left_extra_large);
         noteLayout.add(R.layout.main_widget_light_clip_left_extra_large);
         noteLayout.add(R.layout.main_widget_pink_clip_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper1_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper2_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper3_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper4_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper5_left_extra_large);
         noteLayout.add(R.layout.main_widget_paper6_left_extra_large);

         noteLayout.add(R.layout.main_widget_right_extra_large);
         noteLayout.add(R.layout.main_widget_light_right_extra_large);
         noteLayout.add(R.layout.main_widget_pink_right_extra_large);
         noteLayout.add(R.layout.main_widget_salmon_right_extra_large);
         noteLayout.add(R.layout.main_widget_violet_right_extra_large);
         noteLayout.add(R.layout.main_widget_yellow_right_extra_large);
         noteLayout.add(R.layout.main_widget_green_right_extra_large);
         noteLayout.add(R.layout.main_widget_blue_right_extra_large);
         noteLayout.add(R.layout.main_widget_red_right_extra_large);
         noteLayout.add(R.layout.main_widget_white_right_extra_large);
         noteLayout.add(R.layout.main_widget_android_right_extra_large);
         noteLayout.add(R.layout.main_widget_transp_right_extra_large);
         noteLayout.add(R.layout.main_widget_3d_right_extra_large);
         noteLayout.add(R.layout.main_widget_patch_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper_right_extra_large);
         noteLayout.add(R.layout.main_widget_clip_right_extra_large);
         noteLayout.add(R.layout.main_widget_light_clip_right_extra_large);
         noteLayout.add(R.layout.main_widget_pink_clip_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper1_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper2_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper3_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper4_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper5_right_extra_large);
         noteLayout.add(R.layout.main_widget_paper6_right_extra_large);
	}
	
	/**
	 * A design's position in this list is the noteColor argument of getLayoutPosByParams. It is
	 * also the index into the mini drawable and padding tables.
	 */
	public static void initNoteDrawables() {
         noteDrawable.add(R.drawable.note);
         noteDrawable.add(R.drawable.note_light);
         noteDrawable.add(R.drawable.note_pink);
         noteDrawable.add(R.drawable.note_salmon);
         noteDrawable.add(R.drawable.note_violet);
         noteDrawable.add(R.drawable.note_yellow);
         noteDrawable.add(R.drawable.note_green);
         noteDrawable.add(R.drawable.note_blue);
         noteDrawable.add(R.drawable.note_red);
         noteDrawable.add(R.drawable.note_white);
         noteDrawable.add(R.drawable.note_android);
         noteDrawable.add(R.drawable.note_transp);
         noteDrawable.add(R.drawable.note_3d);
         noteDrawable.add(R.drawable.note_patch);
         noteDrawable.add(R.drawable.note_paper);
         noteDrawable.add(R.drawable.note_clip);
         noteDrawable.add(R.drawable.note_light_clip);
         noteDrawable.add(R.drawable.note_pink_clip);
         noteDrawable.add(R.drawable.paper1);
         noteDrawable.add(R.drawable.paper2);
         noteDrawable.add(R.drawable.paper3);
         noteDrawable.add(R.drawable.paper4);
         noteDrawable.add(R.drawable.paper5);
         noteDrawable.add(R.drawable.paper6);
	}
	
	/**
	 * Same 24 designs in the same order as noteDrawable, using the small variants.
	 */
	public static void initNoteDrawablesMini() {
         noteDrawableMini.add(R.drawable.note_mini);
         noteDrawableMini.add(R.drawable.note_light_mini);
         noteDrawableMini.add(R.drawable.note_pink_mini);
         noteDrawableMini.add(R.drawable.note_salmon_mini);
         noteDrawableMini.add(R.drawable.note_violet_mini);
         noteDrawableMini.add(R.drawable.note_yellow_mini);
         noteDrawableMini.add(R.drawable.note_green_mini);
         noteDrawableMini.add(R.drawable.note_blue_mini);
         noteDrawableMini.add(R.drawable.note_red_mini);
         noteDrawableMini.add(R.drawable.note_white_mini);
         noteDrawableMini.add(R.drawable.note_android_mini);
         noteDrawableMini.add(R.drawable.note_transp_mini);
         noteDrawableMini.add(R.drawable.note_3d_mini);
         noteDrawableMini.add(R.drawable.note_patch_mini);
         noteDrawableMini.add(R.drawable.note_paper_mini);
         noteDrawableMini.add(R.drawable.note_clip_mini);
         noteDrawableMini.add(R.drawable.note_light_clip_mini);
         noteDrawableMini.add(R.drawable.note_pink_clip_mini);
         noteDrawableMini.add(R.drawable.paper1_mini);
         noteDrawableMini.add(R.drawable.paper2_mini);
         noteDrawableMini.add(R.drawable.paper3_mini);
         noteDrawableMini.add(R.drawable.paper4_mini);
         noteDrawableMini.add(R.drawable.paper5_mini);
         noteDrawableMini.add(R.drawable.paper6_mini);
	}
	
	/**
	 * Entries are read through the NotePadding fields left, top, right and bottom. They go through
	 * setPadding, which takes pixels, so they are used as pixel values.
	 */
	public static void initListNotePadding() {
		mListNotePadding.add(new NotePadding(30,80,80,80));
		mListNotePadding.add(new NotePadding(50,100,60,36));
		mListNotePadding.add(new NotePadding(50,100,50,60));
		mListNotePadding.add(new NotePadding(30,60,30,36));
		mListNotePadding.add(new NotePadding(40,100,40,50));
		mListNotePadding.add(new NotePadding(40,100,50,50));
		mListNotePadding.add(new NotePadding(40,100,40,50));
		mListNotePadding.add(new NotePadding(30,60,40,50));
		mListNotePadding.add(new NotePadding(30,60,40,50));
		mListNotePadding.add(new NotePadding(30,280,40,50));
		mListNotePadding.add(new NotePadding(30,180,30,36));
		mListNotePadding.add(new NotePadding(100,190,70,70));
		mListNotePadding.add(new NotePadding(105,30,50,36));
		mListNotePadding.add(new NotePadding(30,60,40,70));
		mListNotePadding.add(new NotePadding(40,40,40,36));
		mListNotePadding.add(new NotePadding(40,90,40,60));
		mListNotePadding.add(new NotePadding(30,60,40,50));
		mListNotePadding.add(new NotePadding(60,60,90,80));
		mListNotePadding.add(new NotePadding(30,30,30,30));
		mListNotePadding.add(new NotePadding(30,30,30,30));
		mListNotePadding.add(new NotePadding(30,30,30,30));
		mListNotePadding.add(new NotePadding(30,30,30,30));
		mListNotePadding.add(new NotePadding(30,30,30,30));
		mListNotePadding.add(new NotePadding(30,30,30,30));
	}

	/**
	 * Runs once when the class is first loaded, so the tables are full before any static method
	 * reads them.
	 */
	static
	{
		initNoteLayouts();
		initNoteDrawables();
		initNoteDrawablesMini();
		initListNotePadding();
	}

	/**
	 * Expects noteColor 0 to 23, fontSize 0 to 3 and textAlign 0 to 2. Other values give an index
	 * in the wrong block or past 287, with no check here. Example: noteColor 5, fontSize 2,
	 * textAlign 1 gives 5 + 2*24*3 + 1*24 = 173, which is main_widget_yellow_left_large.
	 */
	public static int getLayoutPosByParams(int noteColor,int fontSize,int textAlign) {
		// each font size block holds three alignments of every design
		return noteColor + fontSize*noteDrawable.size()*3 + textAlign*noteDrawable.size();
	}
	
	
   
	/**
	 * Works because every block lists the designs in the same order: 173 % 24 = 5, the yellow
	 * drawable. Any layout index below 288 maps into 0 to 23.
	 */
	public static int getDrawablePosByLayoutPos(int layoutPos) {
		return layoutPos % noteDrawable.size();
	}
	
	/**
	 * Uses the mini list's own size, which is also 24, so layout 173 maps to mini entry 5 as well.
	 */
	public static int getDrawableMiniPosByLayoutPos(int layoutPos) {
		return layoutPos % noteDrawableMini.size();
	}
	
	/**
	 * Maps one of the four font size constants to a text appearance style. The three smaller sizes
	 * use platform styles; extra large uses an app style.
	 */
	public static int getTextAppearance(int fontSize){
		
		int textAppearance;
		
		switch(fontSize) {
    	case FONT_SIZE_SMALL:  textAppearance = android.R.style.TextAppearance_Small;
                break;
    	case FONT_SIZE_MEDIUM:  textAppearance = android.R.style.TextAppearance_Medium;
                break;
    	case FONT_SIZE_LARGE:  textAppearance = android.R.style.TextAppearance_Large;                                                                            
                break;
    	case FONT_SIZE_EXTRA_LARGE:  textAppearance = R.style.text_extra_large;                                                              
                break;
        // Any value not among the constants falls back to the small platform style, exactly as
        // FONT_SIZE_SMALL does.
        default: textAppearance = android.R.style.TextAppearance_Small;
    	}
		
		return textAppearance;
	}
	
	public static int getGravityFromTextAlign(int textAlign){
		
		int gravity;
		
		switch (textAlign) {
    	// The three known alignments pin text to the top and set only the horizontal side.
    	case TEXT_ALIGN_CENTER:  gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
    	case TEXT_ALIGN_LEFT:  gravity = Gravity.TOP | Gravity.LEFT;
                break;
    	case TEXT_ALIGN_RIGHT:  gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        // An unknown alignment centers on both axes, so the text sits mid-view rather than at the
        // top.
        default: gravity = Gravity.CENTER;
    	}
		
		return gravity;
	}
	
	/**
	 * Only exact matches on the four listed densityDpi values get their own fraction.
	 */
	public static double getPaddingPc(DisplayMetrics dm){
		double paddingPc;
		switch (dm.densityDpi) {
		case (DisplayMetrics.DENSITY_LOW):
			paddingPc = PADDING_PC_LDPI;
			break;
		case (DisplayMetrics.DENSITY_HIGH):
			paddingPc = PADDING_PC_HDPI;
			break;
		case (DisplayMetrics.DENSITY_MEDIUM):
			paddingPc = PADDING_PC_MDPI;
			break;
		case (DisplayMetrics.DENSITY_TV):
			paddingPc = PADDING_PC_TVDPI;
			break;
		// Any other density falls here, whether it is above high or sits between buckets. That
		// gives 0, so the base padding is used in full.
		default: //bigger density 
			paddingPc = PADDING_PC_XHDPI;
			break;
		}
		return paddingPc;
	}
	
	/**
	 * Same density matching as getPaddingPc. Any density not listed gets the XHDPI landscape
	 * fraction of 0.3.
	 */
	public static double getPaddingPcLandscapeExtra(DisplayMetrics dm){
		double paddingPcLandscapeExtra;
		switch (dm.densityDpi) {
		case (DisplayMetrics.DENSITY_LOW):
			paddingPcLandscapeExtra = PADDING_PC_LANDSCAPE_EXTRA_LDPI;
			break;
		case (DisplayMetrics.DENSITY_HIGH):
			paddingPcLandscapeExtra = PADDING_PC_LANDSCAPE_EXTRA_HDPI;
			break;
		case (DisplayMetrics.DENSITY_MEDIUM):
			paddingPcLandscapeExtra = PADDING_PC_LANDSCAPE_EXTRA_MDPI;
			break;
		case (DisplayMetrics.DENSITY_TV):
			paddingPcLandscapeExtra = PADDING_PC_LANDSCAPE_EXTRA_TVDPI;
			break;
		default: //bigger density 
			paddingPcLandscapeExtra = PADDING_PC_LANDSCAPE_EXTRA_XHDPI;
			break;
		}
		return paddingPcLandscapeExtra;
	}
	
	/**
	 * The int parameter noteLayout is a layout index and shadows the static list of the same name.
	 * It is reduced to a design index to pick the base padding.
	 */
	public static void setEditTextPaddingForDesign(EditText et, int noteLayout){
		NotePadding np = mListNotePadding.get(getDrawablePosByLayoutPos(noteLayout));
		
		DisplayMetrics dm = et.getResources().getDisplayMetrics();
		double paddingPc = getPaddingPc(dm);
		int orientation = et
				.getResources()
				.getConfiguration().orientation;
		// Each side becomes base * (1 - paddingPc), truncated by the int cast. Base 40 at medium
		// density gives 40 - 24 = 16.
		int paddingLeft = (int)(np.left - np.left * paddingPc);
		// Only the left side grows in landscape, starting from the already reduced value: 16 + 16
		// * 0.2 = 19.2, cast to 19.
		if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
			paddingLeft = (int)(paddingLeft + paddingLeft * getPaddingPcLandscapeExtra(dm));
		}
		// The orientation is read at call time, so after a rotation the method has to be called
		// again for the left padding to follow.
		et.setPadding(paddingLeft, (int)(np.top - np.top * paddingPc), (int)(np.right - np.right * paddingPc), (int)(np.bottom - np.bottom * paddingPc));
    }

	/**
	 * Shares as text/plain with no subject, recipient or attachment.
	 */
	public static void sendText(final Context context, String contents) {
		
		sendNote(context, false, null, null, contents, null);
        
    }
	
	/**
	 * Asks for confirmation first, and only Yes opens the chooser addressed to the feedback
	 * address. The body is only device and app details placed after a separator.
	 */
	public static void sendFeedbackEmail(final Context context) {
		final String subject, email, emailContents;

		// The body begins with two line breaks and a dashed line, followed by manufacturer, model
		// and brand, then the Android release.
		String tmpEmailContents = "\n\n---------------\n" + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.BRAND;
		tmpEmailContents = tmpEmailContents + "\nAndroid version: " + Build.VERSION.RELEASE + "\n";
		PackageManager manager = context.getPackageManager();
        PackageInfo info;
    	
		// If the package lookup fails, the version text is left out and the dialog still opens.
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			tmpEmailContents = tmpEmailContents + "Easypad " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // Premium installs get a different subject and a PRO marker after the version name.
        if (PurchaseManager.isPremiumVersion(context)) {
        	subject = context.getText(R.string.feedback_email_subject_pro).toString();
        	tmpEmailContents = tmpEmailContents + " PRO";
        } else {
        	subject = context.getText(R.string.feedback_email_subject).toString();
        	
        }
        
        // The flag comes from default shared preferences and is false when it has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_IS_APPGRATIS", false)) {
        	tmpEmailContents = tmpEmailContents + " APG";
        }
        
        // Copied into a final local because tmpEmailContents is reassigned above, and the
        // anonymous listener can only capture an effectively final variable.
        emailContents = tmpEmailContents;
        
        email = context.getText(R.string.feedback_email).toString();
        
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) stops back presses and outside touches from dismissing it, so the
		// user must choose Yes or No.
		builder.setMessage(context.getString(R.string.feedback_email_contents))
		       .setCancelable(false)
		       .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
                   		sendNote(context, true, email, subject, emailContents, null);
                		
		           }
		       })
		       .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends as text/html with a subject and, when email is non-null, one recipient; nothing is
	 * attached.
	 */
	public static void sendEmail(final Context context, String email, String subject, String contents) {
		
		sendNote(context, true, email, subject, contents, null);
        
    }
	
	/**
	 * The contents are written to fileName in the cache folder and also kept as the body text, so
	 * the attachment and the body hold the same text.
	 */
	public static void sendEmailWithAttachment(final Context context, String email, String subject, String contents, String fileName) {
		
		sendNote(context, true, email, subject, contents, fileName);

    }
	
	/**
	 * Writes contents as UTF-8 into Easypad_Backup under the app's external cache dir and returns
	 * a file Uri. A file of the same name is replaced, since FileOutputStream truncates by
	 * default. Any exception is printed and null is returned.
	 */
	public static Uri stringToFile(final Context ctx, String contents, String fileName) {
		Writer writer = null;
		
		try {
			File attachedFile = null;
			File dir = new File(ctx.getExternalCacheDir() + "/Easypad_Backup/");
			if (!dir.exists()) {
				// The result of mkdirs is not checked. If the folder cannot be made, opening the
				// stream below throws and the method ends with null.
				dir.mkdirs();			
			}
			attachedFile = new File(dir + "/" + fileName);
			
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(attachedFile), "UTF-8"));
			writer.write(contents);
			writer.flush();
			// The finally block still runs and closes the writer before this Uri reaches the
			// caller, so the file is complete by the time it is shared.
			return Uri.fromFile(attachedFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer!=null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		
		// Reached only after an exception in the block above.
		return null;
	}
	
	/**
	 * Builds the ACTION_SEND intent behind every share method here. isEmail switches the MIME type
	 * and enables the subject and recipient extras. A non-null fileName adds the text as an
	 * attached file.
	 */
	private static void sendNote(final Context context, boolean isEmail, String email, String subject, String contents, String fileName) {
		
		
		final Intent emailIntent;
		
		emailIntent = new Intent(Intent.ACTION_SEND);
		
		emailIntent.setType(isEmail ? "text/html" : "text/plain");
		if (isEmail) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			if (email!=null) {
				// EXTRA_EMAIL takes a String array, so the single address is wrapped in a
				// one-element array.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
			}
		}
		
		if (fileName!=null) {
				// If stringToFile fails, a null stream extra is stored while the body text below
				// is still sent.
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Utils.stringToFile(context, contents, fileName));
		}

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, contents);

		// Wrapping the intent in a chooser makes the user pick the receiving app each time, under
		// the send string as title.
		context.startActivity(Intent.createChooser(emailIntent, context.getText(R.string.send).toString()));
        
    }
	
	/**
	 * Joins the app name string, an underscore, the backup string and a trailing underscore.
	 */
	public static final String getFileNamePrefix(Context ctx) {
		return ctx.getString(R.string.app_name_no_space) + '_' + ctx.getString(R.string.backup) + '_';
	}
	
	/**
	 * Same pattern as getFileNamePrefix but without the app name part.
	 */
	public static final String getBackupFileNamePrefix(Context ctx) {
		return ctx.getString(R.string.backup) + '_';
	}
	
	/**
	 * Returns UNKNOWN_VERSION_CODE if the package cannot be found.
	 */
	public static final int getVersionCode(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        PackageInfo info;
        int versionCode = UNKNOWN_VERSION_CODE;
		try {
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			// versionCode is the integer build number from the package, unlike the versionName
			// text used in the feedback body.
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * Created once at class load with the locale in effect then, so later locale changes do not
	 * reach them. DateFormat is not synchronized, so these shared instances need use from one
	 * thread at a time.
	 */
	public static final DateFormat DF_DATE_TIME_SHORT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
/**
 * Medium date with short time, so there are no seconds; a time formatted here and read back by
 * parseLongDateTime comes back at minute precision.
 */
public static final DateFormat DF_DATE_TIME_MEDIUM = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
	
	/**
	 * String.split treats NOTE_PAGE_SEP as a regular expression and drops trailing empty pages.
	 * Text with no separator yields one page holding all of it.
	 */
	public static String[] parseNotePages(final String rawNoteText) {
		return rawNoteText.split(NOTE_PAGE_SEP);
	}
	
	/**
	 * Shows the message with a single OK button that only closes the dialog; back presses do not
	 * dismiss it.
	 */
	public static void showInfoDialog(final Context ctx, final int stringResId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(ctx.getString(stringResId))
		       .setCancelable(false)
		       .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * lDate is milliseconds since the epoch, formatted with the shared short date and short time
	 * instance.
	 */
	public static String getShortDateTime(long lDate){
        final Date date = new Date(lDate);
        return DF_DATE_TIME_SHORT.format(date);
	}
	
	/**
	 * Output matches what parseLongDateTime expects, as both use DF_DATE_TIME_MEDIUM.
	 */
	public static String getLongDateTime(long lDate){
        final Date date = new Date(lDate);
        return DF_DATE_TIME_MEDIUM.format(date);
	}
	
	/**
	 * Expects text in the getLongDateTime format for the locale captured at class load. On a parse
	 * failure it prints the error and returns the current time instead of throwing.
	 */
	public static long parseLongDateTime(String dt){
        final Date date;
        long lTimestamp;
		try {
			date = DF_DATE_TIME_MEDIUM.parse(dt);
			lTimestamp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
	        final Calendar calendar = Calendar.getInstance();
	        lTimestamp = calendar.getTimeInMillis();
		}
		
		return lTimestamp;
	}
	
	/**
	 * Short date with the time to the second, so the backup taken before a restore can't replace
	 * a file of the same minute; '/' turned into '-', and ':' and ' ' into '_', so it can be used
	 * in a file name. Any other separator the locale uses is kept.
	 */
	public static String getFilenameDateTime(final long lDate){
        // A new format is built on every call, so it follows the locale in effect now rather than
        // the one captured by the shared instances.
        final Date date = new Date(lDate);
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(date)
        		.replace('/', '-').replace(':', '_').replace(' ', '_');
	}
	
	/**
	 * Plain concatenation, so id 7 gives the prefix followed by 7, and a negative id keeps its
	 * minus sign.
	 */
	public static String getAlarmPrefId(final int id) {
		return PREF_ALARM_PREFIX + id;
	}
	
	/**
	 * Each call reserves the next id. The stored counter defaults to
	 * Notifications.DEFAULT_NOTIF_ID_ALARM (10), so the first call returns 11. commit() writes
	 * synchronously before the id is returned. Past Integer.MAX_VALUE the increment wraps to
	 * negative values.
	 */
	public static int getNewAlarmNotificationId(SharedPreferences prefs) {
		// The counter holds the last id handed out, not the next free one, which is why it is
		// incremented before being stored and returned.
		int notifId = prefs.getInt(PREF_NOTIF_ID_COUNTER, Notifications.DEFAULT_NOTIF_ID_ALARM);
        final SharedPreferences.Editor editor = prefs.edit();
        ++notifId;
        editor.putInt(PREF_NOTIF_ID_COUNTER, notifId);
        editor.commit();
        return notifId;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setActionBarTitle(final Activity act, final String title) {
		act.getActionBar().setTitle(title);
		// Hides the home element so that the bar shows only the title at its start.
		act.getActionBar().setDisplayShowHomeEnabled(false);
	}
	
	
}
