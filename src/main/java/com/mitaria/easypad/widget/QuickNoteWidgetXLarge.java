/*
 * Another widget provider; all behaviour comes from QuickNoteWidget unchanged.
 */
package com.mitaria.easypad.widget;

public class QuickNoteWidgetXLarge extends QuickNoteWidget {
}
