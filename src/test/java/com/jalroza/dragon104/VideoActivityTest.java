/*
 * Robolectric tests that start VideoActivity with intents carrying MODE, CATEGORY_ID and
 * CHANNEL_ID, then drive it with key events, clicks, player events and clock advances. They check
 * views, toasts, preferences, the settings and favourites database and the log. Each play is
 * counted as one log line under the LibVLC tag, and the channel of the newest one is read from it.
 * seedChannels runs before every test. launch sets the controller and activity fields that every
 * other helper reads, so a test must call start or launch before any of them.
 */
package com.jalroza.dragon104;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.List;

import static com.jalroza.dragon104.TestSupport.NEWS_1;
import static com.jalroza.dragon104.TestSupport.NEWS_2;
import static com.jalroza.dragon104.TestSupport.NEWS_3;
import static com.jalroza.dragon104.TestSupport.SPORT_1;
import static com.jalroza.dragon104.TestSupport.assertLongPressTogglesFavourite;
import static com.jalroza.dragon104.TestSupport.assertVolumeKeys;
import static com.jalroza.dragon104.TestSupport.idle;
import static com.jalroza.dragon104.TestSupport.key;
import static com.jalroza.dragon104.TestSupport.row;
import static com.jalroza.dragon104.TestSupport.seedChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void seed() {
        seedChannels();
    }

    /**
     * CHANNEL_ID 1 of category 1 opens NEWS_2, numbered 2. The name overlay clears after 2000 ms
     * while the info bar stays, and the bar is gone after 5000 ms in all.
     */
    @Test
    public void opensChannelOfCategoryAndShowsItsInfo() {
        start(1, 1);
        assertEquals(NEWS_2, lastPlayed());
        assertEquals(2, ((RecyclerView) view(R.id.rv_categories)).getAdapter().getItemCount());
        assertEquals("News Two", text(R.id.txt_channel));
        assertEquals("2", text(R.id.txt_channel_num));
        assertEquals("News Two", text(R.id.txt_channel_name));
        idle(2000);
        assertEquals("", text(R.id.txt_channel_name));
        assertEquals(View.VISIBLE, view(R.id.info_bar).getVisibility());
        idle(3000);
        assertEquals(View.GONE, view(R.id.info_bar).getVisibility());
    }

    /**
     * CHANNEL_ID works as a position in the chosen list. Position 3 of the all-channels list is
     * SPORT_1, after the three news channels, while favourite id 3 is NEWS_3, the only favourite,
     * at position 0.
     */
    @Test
    public void categoryMinusOneListsAllChannelsAndMinusTwoTheFavourites() {
        start(-1, 3);
        assertEquals(SPORT_1, lastPlayed());
        MyApplication.database.addFavorite(3);
        start(-2, 0);
        assertEquals(NEWS_3, lastPlayed());
    }

    /**
     * With an empty favourites list, reload, digits, centre and paging must not try to play or
     * index into the list, so the play count stays 0.
     */
    @Test
    public void emptyFavouritesPlayNothingAndKeysAndReloadDoNotFail() {
        start(-2, 0);
        assertEquals(0, plays().size());
        view(R.id.btn_reload).performClick();
        key(activity, KeyEvent.KEYCODE_0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(400);
        key(activity, KeyEvent.KEYCODE_PAGE_UP);
        idle(300);
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        idle(300);
        assertEquals(0, plays().size());
    }

    @Test
    public void otherModeOnlyLogsTheMovieUrl() {
        launch(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("MODE", 1)
                .putExtra("MOVIE_URL", "http://localhost/movie.mp4"));
        assertEquals("http://localhost/movie.mp4", ShadowLog.getLogsForTag("URL MOVIE").get(0).msg);
        assertEquals(0, plays().size());
    }

    /**
     * Trace from NEWS_1 with one play: DOWN at position 0 plays nothing. UP releases the old
     * player and its media and plays NEWS_2. UP plays NEWS_3. UP at the last position adds no
     * play, so the count stays 3. DOWN goes back to NEWS_2.
     */
    @Test
    public void upAndDownZapStoppingAtTheEnds() {
        start(1, 0);
        MediaPlayer first = ReflectionHelpers.getField(activity, "mediaPlayer");
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, plays().size());
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(first.isReleased());
        assertTrue(((Media) ReflectionHelpers.getField(first, "media")).isReleased());
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(NEWS_3, lastPlayed());
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(3, plays().size());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(NEWS_2, lastPlayed());
    }

    /**
     * 1, then 3 after 1500 ms, gives "13". The holder is still visible 1500 ms after the 3 and
     * gone at 2000 ms. No play is added, because category 1 has three channels. A lone 3 then
     * plays NEWS_3. Each 0 swaps to the previously played channel.
     */
    @Test
    public void digitsCommitTwoSecondsAfterTheLastAndZeroReplaysThePrevious() {
        start(1, 0);
        key(activity, KeyEvent.KEYCODE_1);
        idle(1500);
        key(activity, KeyEvent.KEYCODE_3);
        assertEquals("13", text(R.id.txt_press_holder));
        idle(1500);
        assertEquals(View.VISIBLE, view(R.id.press_holder).getVisibility());
        idle(500);
        assertEquals(View.GONE, view(R.id.press_holder).getVisibility());
        assertEquals(1, plays().size());
        key(activity, KeyEvent.KEYCODE_3);
        idle(2000);
        assertEquals(NEWS_3, lastPlayed());
        key(activity, KeyEvent.KEYCODE_0);
        assertEquals(NEWS_1, lastPlayed());
        key(activity, KeyEvent.KEYCODE_0);
        assertEquals(NEWS_3, lastPlayed());
    }

    @Test
    public void sideListOpensClosesAndPlaysOrSwapsTheClickedRow() {
        start(1, 0);
        // A click on the root opens the side list, and BACK must both close it and report the key
        // as consumed.
        view(R.id.root).performClick();
        assertEquals(View.VISIBLE, view(R.id.list_holder).getVisibility());
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, view(R.id.list_holder).getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The list opens with a delay, so 500 ms pass before the first row has focus. DOWN then
        // moves focus to row 1, which centre plays.
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.list_holder).getVisibility());
        assertTrue(row(activity, R.id.rv_channels, 0).isFocused());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(NEWS_2, lastPlayed());
        row(activity, R.id.rv_channels, 2).performClick();
        assertEquals(NEWS_3, lastPlayed());
        // Clicking category row 1 refills the channel list with that category's single channel and
        // stores category id 2.
        row(activity, R.id.rv_categories, 1).performClick();
        assertEquals(1, ((RecyclerView) view(R.id.rv_channels)).getAdapter().getItemCount());
        assertEquals(2, MyApplication.selectedCategoryId);
    }

    @Test
    public void longPressAddsOrRemovesTheRowInFavoritesStore() {
        // The row icons follow FavoritesStore, keyed by channel constant and separate from
        // MyApplication.database. NEWS_2 is marked beforehand, so row 1 shows the icon and row 0
        // does not.
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        store.addFavorite(NEWS_2);
        start(1, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        assertEquals(View.VISIBLE, row(activity, R.id.rv_channels, 1).findViewById(R.id.img_favorite).getVisibility());
        View row = row(activity, R.id.rv_channels, 0);
        assertEquals(View.GONE, row.findViewById(R.id.img_favorite).getVisibility());
        assertLongPressTogglesFavourite(row, store, NEWS_1);
    }

    @Test
    public void infoBarButtonsToggleFavouriteReloadAndOpenTheMenu() {
        start(1, 0);
        ImageView favorite = view(R.id.btn_favorite);
        favorite.performClick();
        // The channel at position 0 of category 1 has database id 1.
        assertTrue(MyApplication.database.isFavorite(1));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_2, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        favorite.performClick();
        assertFalse(MyApplication.database.isFavorite(1));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorites, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // Reload plays the current channel again, which makes two plays.
        view(R.id.btn_reload).performClick();
        assertEquals(2, plays().size());
        int windows = windows();
        // The options button adds one window after 100 ms, which is counted through the shadow
        // window manager.
        view(R.id.btn_options).performClick();
        idle(100);
        assertEquals(windows + 1, windows());
    }

    @Test
    public void wakeLockIsReleasedWhenTheScreenStopsAndTakenAgainOnRestart() {
        start(1, 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause().stop();
        assertFalse(lock.isHeld());
        controller.restart();
        assertTrue(lock.isHeld());
    }

    @Test
    public void arSettingSizesTheSurfaceAgainAfterChannelChangeAndResume() {
        // With "4:3" stored and a 320-pixel-wide surface, the height is 320 * 3 / 4 = 240.
        // Shrinking to 1x1 before each step proves that a channel change followed by a new layout,
        // and pause with resume, each set the size again.
        setting("4:3");
        start(1, 0);
        assertSurface(320, 240);
        shrinkSurface();
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        // The arguments are the video and visible width and height followed by the sample aspect
        // 1:1, here a 1280x720 video.
        activity.onNewLayout(null, 1280, 720, 1280, 720, 1, 1);
        assertSurface(320, 240);
        shrinkSurface();
        controller.pause().resume();
        assertSurface(320, 240);
    }

    @Test
    public void missingArIsSixteenByNineAndZeroByZeroFillsTheScreen() {
        // With no "ar" setting the ratio is 16:9, so 320 * 9 / 16 = 180. "0:0" instead takes the
        // full 320x470 area.
        start(1, 0);
        assertSurface(320, 180);
        setting("0:0");
        controller.pause().resume();
        assertSurface(320, 470);
    }

    @Test
    public void menuChoiceIsStoredPerChannelAndChecked() {
        start(1, 1);
        // onNewLayout first gives the activity video dimensions so that the menu choice can resize
        // the surface: 320 * 10 / 16 = 200.
        activity.onNewLayout(null, 1280, 720, 1280, 720, 1, 1);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.resolution_16_10));
        // The choice is stored in the "VideoResolution" preferences under "resolution" plus the
        // channel name, so each channel keeps its own ratio.
        assertEquals("16:10", activity.getSharedPreferences("VideoResolution", 0).getString("resolutionNews Two", null));
        assertSurface(320, 200);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.resolution_16_10).isChecked());
    }

    @Test
    public void playerEventsDriveSpinnerRetriesAndEnd() {
        start(1, 0);
        MediaPlayer.EventListener listener = ReflectionHelpers.getField(activity, "eventListener");
        listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.Buffering));
        assertEquals(View.VISIBLE, view(R.id.videoProgressBar).getVisibility());
        listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.Playing));
        assertEquals(View.GONE, view(R.id.videoProgressBar).getVisibility());
        // Each error, with its 5000 ms delay, retries the channel. After five errors the count is
        // 5, the first play plus four retries, and the toast shows that playback was given up.
        for (int i = 0; i < 5; i++) {
            listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.EncounteredError));
            idle(5000);
        }
        assertEquals(5, plays().size());
        assertEquals("Can't play this channel", ShadowToast.getTextOfLatestToast());
        listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.EndReached));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playingTimeClearsTheRetryCountAndNoRetryRunsWhilePaused() {
        start(1, 0);
        MediaPlayer.EventListener listener = ReflectionHelpers.getField(activity, "eventListener");
        // A TimeChanged before each reload resets the retry count, so five reloads give six plays
        // without the error limit being reached.
        for (int i = 0; i < 5; i++) {
            listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.TimeChanged));
            view(R.id.btn_reload).performClick();
        }
        assertEquals(6, plays().size());
        listener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.EncounteredError));
        // The error's retry is scheduled, but pausing before the 5000 ms pass must keep it from
        // playing.
        controller.pause();
        idle(5000);
        assertEquals(6, plays().size());
    }

    @Test
    public void offlineShowsMessageAndPlaysNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes the activity treat the device as offline before
        // setup, so even play/pause starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        start(1, 0);
        assertEquals("You are offline", text(R.id.txt_channel_name));
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(0, plays().size());
    }

    @Test
    public void keysChangeVolumeInfoBarPauseRecordingsAndListPage() {
        start(1, 0);
        assertVolumeKeys(activity);
        // The info bar is visible right after start, so the first INFO press hides it and the
        // second shows it.
        key(activity, KeyEvent.KEYCODE_INFO);
        assertEquals(View.GONE, view(R.id.info_bar).getVisibility());
        key(activity, KeyEvent.KEYCODE_INFO);
        assertEquals(View.VISIBLE, view(R.id.info_bar).getVisibility());
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());
        key(activity, KeyEvent.KEYCODE_SEMICOLON);
        assertEquals(RecordingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        // Paging wraps across the three rows: PAGE_UP from row 0 focuses row 2 and PAGE_DOWN
        // returns to row 0. Each press waits 300 ms for the scroll.
        key(activity, KeyEvent.KEYCODE_PAGE_UP);
        idle(300);
        assertTrue(row(activity, R.id.rv_channels, 2).isFocused());
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        idle(300);
        assertTrue(row(activity, R.id.rv_channels, 0).isFocused());
    }

    @Test
    public void elapsedTimeShowsHoursMinutesSeconds() {
        start(1, 0);
        // 3725 s is 1 h 2 min 5 s, shown as "1:2:5" without zero padding. The extra 500 ms lets
        // the last one-second tick run.
        idle(3725 * 1000 + 500);
        assertEquals("1:2:5", text(R.id.txt_elapsed));
    }

    private void start(int categoryId, int channelId) {
        launch(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("MODE", 0)
                .putExtra("CATEGORY_ID", categoryId).putExtra("CHANNEL_ID", channelId));
    }

    private void launch(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so each test starts
        // on a playing screen.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
    }

    private static void setting(String ar) {
        // INSERT OR REPLACE lets a second call within a test overwrite the stored "ar" value, as
        // in the 0:0 test.
        MyApplication.database.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES ('ar', ?)", new Object[]{ar});
    }

    private void shrinkSurface() {
        // The layout params are changed in place without a layout pass, so a later assertSurface
        // only passes if the activity wrote the size itself.
        ViewGroup.LayoutParams params = view(R.id.surface).getLayoutParams();
        params.width = 1;
        params.height = 1;
    }

    private void assertSurface(int width, int height) {
        ViewGroup.LayoutParams params = view(R.id.surface).getLayoutParams();
        // Comparing as one "WxH" string puts both numbers in a failure message.
        assertEquals(width + "x" + height, params.width + "x" + params.height);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    private static List<ShadowLog.LogItem> plays() {
        return ShadowLog.getLogsForTag("LibVLC");
    }

    private static String lastPlayed() {
        List<ShadowLog.LogItem> plays = plays();
        // The channel is the second space-separated word of the newest LibVLC log line. This
        // throws if nothing has been played.
        return plays.get(plays.size() - 1).msg.split(" ")[1];
    }
}
