package com.mitaria.easypad;

/**
 * Configure this widget when it is added to the
 * desktop.
 */
public class QuickNoteWidgetConfigure extends AbstractQuickNoteConfigure{
}
