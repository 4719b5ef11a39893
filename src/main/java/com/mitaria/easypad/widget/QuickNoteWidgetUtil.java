/*
 * Builds the views for one note widget. It takes the layout resource from Utils.getNoteLayout by
 * index, then sets the page text and its colour. It also attaches a tap action that opens
 * QuickNote with the widget's current settings.
 */
package com.mitaria.easypad.widget;

import static com.mitaria.easypad.util.Constants.*;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mitaria.easypad.QuickNote;
import com.mitaria.easypad.R;
import com.mitaria.easypad.util.Utils;

public class QuickNoteWidgetUtil {

    public static RemoteViews getWidgetRemoteViews(Context context, int widgetId, int noteLayout, int fontSize, int textAlign, int fontColor,
            int currentPage, String currentPageContents) {
        final Intent intent = new Intent(context, QuickNote.class);
        // The flag is needed to start an activity from a non-activity context such as the widget
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(EXTRA_NOTE_LAYOUT, noteLayout);
        intent.putExtra(EXTRA_FONT_SIZE, fontSize);
        intent.putExtra(EXTRA_TEXT_ALIGN, textAlign);
        intent.putExtra(EXTRA_CURRENT_PAGE, currentPage);
        // Using the widget id as request code keeps one PendingIntent per widget, and
        // FLAG_CANCEL_CURRENT replaces the old one so the extras stay current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // noteLayout is used as the key into Utils.getNoteLayout to pick the layout resource.
        RemoteViews view = new RemoteViews(context.getPackageName(), Utils.getNoteLayout().get(noteLayout));
        view.setTextViewText(R.id.widget_tv_note, currentPageContents);
        view.setTextColor(R.id.widget_tv_note, fontColor);
        view.setOnClickPendingIntent(R.id.widget_tv_note, pendingIntent);
        return view;
    }

}
