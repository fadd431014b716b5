/*
 * Each helper works on the running application. seedChannels writes through
 * MyApplication.database, key and row act on a built Activity, and confirm and idle drive
 * Robolectric's main looper. The assert helpers bundle checks that any player screen test can
 * reuse.
 */
package com.jalroza.dragon104;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Seeds the channel database by SQL and drives a player screen as its user would.
 */
class TestSupport {

    /**
     * Urls stored in the seeded channel rows, which tests compare against the urls a screen
     * prepares.
     */
    static final String NEWS_1 = "http://localhost/news1.ts";
    static final String NEWS_2 = "http://localhost/news2.ts";
    static final String NEWS_3 = "http://localhost/news3.ts";
    static final String SPORT_1 = "http://localhost/sport1.ts";

    static void seedChannels() {
        SQLiteDatabase db = MyApplication.database.getWritableDatabase();
        // Rows go in out of id order, so lists that come back as 1, 2 and so on prove the ORDER BY
        // clauses rather than insertion order. Channels get no logo_url, so it reads back as null.
        db.execSQL("INSERT INTO categories (id, name) VALUES (2, 'Sports'), (1, 'News')");
        db.execSQL("INSERT INTO channels (id, name, url, category_id) VALUES"
                + " (4, 'Sport One', '" + SPORT_1 + "', 2), (2, 'News Two', '" + NEWS_2 + "', 1),"
                + " (1, 'News One', '" + NEWS_1 + "', 1), (3, 'News Three', '" + NEWS_3 + "', 1)");
    }

    static boolean key(Activity activity, int keyCode) {
        // Only the key-up handler is called and no key-down event is sent. The result is whatever
        // onKeyUp reports.
        return activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static View row(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // line then throws.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void confirm() {
        // Presses the positive button of the latest AlertDialog, then runs any tasks already due
        // on the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A confirmed long press on a channel row keeps its url in the store and shows the star; a
     * second one takes both away.
     */
    static void assertLongPressTogglesFavourite(View row, FavoritesStore store, String url) {
        // Each long press is confirmed before its effect is checked, so an unanswered dialog would
        // leave the store unchanged.
        row.performLongClick();
        confirm();
        assertTrue(store.isFavorite(url));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_favorite).getVisibility());
        row.performLongClick();
        confirm();
        assertFalse(store.isFavorite(url));
        assertEquals(View.GONE, row.findViewById(R.id.img_favorite).getVisibility());
    }

    /**
     * With the side list hidden, RIGHT raises and LEFT lowers the music volume by one.
     */
    static void assertVolumeKeys(Activity activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 shows no volume UI, and starting at 5 leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
