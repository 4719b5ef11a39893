/*
 * Separate provider class that reuses every QuickNoteWidget method as is.
 */
package com.mitaria.easypad.widget;

public class QuickNoteWidgetSmall extends QuickNoteWidget {
}
