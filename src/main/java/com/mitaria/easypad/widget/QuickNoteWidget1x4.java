/*
 * Another widget provider; all behaviour comes from QuickNoteWidget unchanged.
 */
package com.mitaria.easypad.widget;

public class QuickNoteWidget1x4 extends QuickNoteWidget {
}
