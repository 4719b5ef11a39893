/*
 * Keeps home-screen note widgets up to date and forgets them when they are removed. Each update
 * request, whether it comes from the system or from updateAppWidget, becomes an intent to the
 * nested service. That intent carries the widget id, layout, font size and alignment. The service
 * loads the note stored for that id, chooses the page to show, builds the views through
 * QuickNoteWidgetUtil and pushes them to AppWidgetManager. Values stored in the note row override
 * the ones in the intent. Deleting a widget only clears the widget flag on its note row through
 * DBAdapter.
 */
package com.mitaria.easypad.widget;

import static com.mitaria.easypad.util.Constants.*;
import static com.mitaria.easypad.db.DBConstants.*;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mitaria.easypad.db.DBAdapter;
import com.mitaria.easypad.util.Utils;

public class QuickNoteWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own service start, so the widgets are refreshed one at a time.
        for (int i = 0; i < appWidgetIds.length; i++) {
            // The defaults are only used when no note row exists for the widget, because setData
            // replaces them with the stored values.
            updateWidgetViaService(context, appWidgetIds[i], DEFAULT_NOTE_LAYOUT, DEFAULT_FONT_SIZE, DEFAULT_TEXT_ALIGN);
        }
    }

    /**
     * Entry point for callers outside the provider; a stored note row for the widget still
     * overrides these arguments.
     */
    public static void updateAppWidget(Context context, int widgetId, int selectedNoteColor, int selectedFontSize, int selectedTextAlign) {
        updateWidgetViaService(context, widgetId, selectedNoteColor, selectedFontSize, selectedTextAlign);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Deletion broadcasts are handled here instead of in super; one id is read from
        // EXTRA_APPWIDGET_ID and forwarded, and a missing id is ignored.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onDeleted(context, new int[] { widgetId });
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The adapter is opened once for the whole batch and closed before super.onDeleted runs.
        final DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        for (int i = 0; i < appWidgetIds.length; i++) {
            // The note row is kept; only its widget flag is set to IS_WIDGET_FALSE.
            dbAdapter.setIsWidget(appWidgetIds[i], IS_WIDGET_FALSE);
        }
        dbAdapter.close();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * The view is built in the service instead of in the receiver; handleStart reads these extras
     * back with the same keys, so the keys must match.
     */
    public static void updateWidgetViaService(Context context, int widgetId, int selectedNoteColor, int selectedFontSize, int selectedTextAlign) {
        final Intent intent = new Intent(context, QuickNoteWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The colour argument travels under the note-layout key and is used as the layout index.
        intent.putExtra(EXTRA_NOTE_LAYOUT, selectedNoteColor);
        intent.putExtra(EXTRA_FONT_SIZE, selectedFontSize);
        intent.putExtra(EXTRA_TEXT_ALIGN, selectedTextAlign);
        context.startService(intent);
    }

    /**
     * Updates a widget's views from the stored note, then stops itself.
     */
    public static class QuickNoteWidgetService extends Service {
        /**
         * Both entry points go to handleStart; onStartCommand is overridden without calling super,
         * so onStart is not run a second time for the same start.
         */
        @Override
        public void onStart(Intent intent, int startId) {
            handleStart(intent, startId);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            handleStart(intent, startId);
            // If the process is killed, the system does not recreate the service just to replay
            // this start.
            return START_NOT_STICKY;
        }

        void handleStart(Intent intent, int startId) {
            // A missing id becomes INVALID_APPWIDGET_ID and is still passed to setData.
            final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            final int selectedNoteColor = intent.getIntExtra(EXTRA_NOTE_LAYOUT, DEFAULT_NOTE_LAYOUT);
            final int selectedFontSize = intent.getIntExtra(EXTRA_FONT_SIZE, DEFAULT_FONT_SIZE);
            final int selectedTextAlign = intent.getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);
            // update the view
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(QuickNoteWidgetService.this);
            setData(widgetManager, QuickNoteWidgetService.this, widgetId, selectedNoteColor, selectedFontSize, selectedTextAlign);
            // The service stops after each single update; a later startService creates it again.
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported; the service is only ever started.
            return null;
        }

        /**
         * Starts from the passed values, black text, DEFAULT_CURRENT_PAGE and empty text; when a
         * note row exists for widgetId, its stored columns replace all of them.
         */
        private void setData(AppWidgetManager manager, Context context, int widgetId, int selectedNoteColor, int selectedFontSize, int selectedTextAlign) {
            String noteText = "";
            int selectFontColor = Color.BLACK;
            int selectedLayout = selectedNoteColor;
            int fontSize = selectedFontSize;
            int textAlign = selectedTextAlign;
            int currentPage = DEFAULT_CURRENT_PAGE;
            DBAdapter dbAdapter = new DBAdapter(context);
            dbAdapter.open();
            final Cursor note = dbAdapter.getNote(widgetId);
            if (note.moveToFirst()) {
                selectFontColor = note.getInt(note.getColumnIndex(COLUMN_FONT_COLOR));
                selectedLayout = note.getInt(note.getColumnIndex(COLUMN_NOTE_LAYOUT));
                fontSize = note.getInt(note.getColumnIndex(COLUMN_FONT_SIZE));
                textAlign = note.getInt(note.getColumnIndex(COLUMN_TEXT_ALIGN));
                currentPage = note.getInt(note.getColumnIndex(COLUMN_CURRENT_PAGE));
                final String noteFull = note.getString(note.getColumnIndex(COLUMN_NOTE));
                final String[] noteParts = Utils.parseNotePages(noteFull);
                // Pages are counted from 1, so a stored page past the end wraps to the first one:
                // with 2 pages and page 3 stored, page 1 is shown, which is index 0.
                if (currentPage > noteParts.length) {
                    currentPage = 1;
                }
                noteText = noteParts[currentPage - 1];
            }
            // The cursor and adapter are closed before the views are built, so nothing stays open
            // during the widget update.
            note.close();
            dbAdapter.close();

            final RemoteViews views = QuickNoteWidgetUtil.getWidgetRemoteViews(QuickNoteWidgetService.this, widgetId, selectedLayout, fontSize, textAlign,
                    selectFontColor, currentPage, noteText);
            // The whole view of this widget is replaced, not merged with the old one.
            manager.updateAppWidget(widgetId, views);
        }
    }
}
