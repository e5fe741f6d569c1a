/*
 * App widget provider whose static methods push a now-playing view to every placed instance. Tag
 * and progress updates arrive separately, so the last values of both are kept in static fields and
 * each push rebuilds the whole view from them. The fields live only as long as the process; a
 * fresh process shows an empty album and a zero bar.
 */
package com.dortatia.musicdropnplay.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.dortatia.musicdropnplay.R;

/**
 * The now-playing widget: artist, album and the progress of the track. Each update pushes the
 * whole view to every widget of this provider, so the last values of both parts are kept.
 */
public final class Widget extends AppWidgetProvider {
    /**
     * Shared by both update paths so that a progress push does not wipe the tags, and the reverse.
     */
    private static String artist = null;
    private static String album = null;
    private static int position = 0;
    private static int duration = 0;

    public static void update(Context context, String artist, String album) {
        Widget.artist = artist;
        Widget.album = album;
        push(context);
    }

    public static void updateProgress(Context context, int position, int duration) {
        Widget.position = position;
        Widget.duration = duration;
        push(context);
    }

    private static void push(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // A null artist leaves the layout's default text in place on this push.
        if (artist != null) {
            views.setTextViewText(R.id.widget_artist, artist);
        }
        // Unlike the artist, the album is set even when null, so a null album clears the view.
        views.setTextViewText(R.id.widget_album, album);
        // The duration is the bar's maximum and the position its progress; a duration of 0 shows
        // an empty bar.
        views.setProgressBar(R.id.widget_progress, duration, position, false);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updates every widget id of this provider at once with the same view.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, Widget.class)), views);
    }
}
