/*
 * Adds nothing; updates and deletions are handled by QuickNoteWidget.
 */
package com.mitaria.easypad.widget;

public class QuickNoteWidget4x2 extends QuickNoteWidget {
}
