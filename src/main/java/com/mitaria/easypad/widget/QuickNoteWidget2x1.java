/*
 * Adds nothing; updates and deletions are handled by QuickNoteWidget.
 */
package com.mitaria.easypad.widget;

public class QuickNoteWidget2x1 extends QuickNoteWidget {
}
