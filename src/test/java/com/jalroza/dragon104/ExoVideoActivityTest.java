/*
 * Drives ExoVideoActivity under Robolectric and checks how it picks and plays sources, judged by
 * what it prepares and shows. Each test builds the screen with launch from a channel or movie
 * intent, then presses keys, clicks views or calls player callbacks directly. The prepared url is
 * read back from the last log entry under the SimpleExoPlayer tag. Private fields such as player
 * and trackSelector are read by reflection. Before each test the channel database is seeded with
 * two categories and four channels.
 */
package com.jalroza.dragon104;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExoVideoActivityTest {

    /**
     * Passed as the drm_scheme_uuid extra in the test that expects a player with a
     * StreamingDrmSessionManager.
     */
    private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    /**
     * A movie url for MODE 1 intents, which lastPrepared expects back exactly as given.
     */
    private static final String MOVIE = "http://localhost/movie.mpd";

    /**
     * Replaced by each launch, so newIntent and lifecycle calls act on the screen built most
     * recently.
     */
    private ActivityController<ExoVideoActivity> controller;
    private ExoVideoActivity activity;

    @Before
    public void seed() {
        seedChannels();
    }

    @Test
    public void opensChannelOfCategoryAsExtractorSource() {
        // CHANNEL_ID is a position in the chosen list, not a row id. Category 1 lists ids 1, 2, 3
        // in id order, so position 1 is News Two, whose url is prepared and whose name is toasted.
        launch(channel(1, 1));
        assertEquals(NEWS_2, lastPrepared());
        assertEquals("News Two", ShadowToast.getTextOfLatestToast());
        // In category -1, position 3 gives Sport One, the fourth of ids 1 to 4, which fits a list
        // of all channels.
        launch(channel(-1, 3));
        assertEquals(SPORT_1, lastPrepared());
        // With no favourites the -2 list is empty and nothing new is prepared, so the last
        // prepared url is still Sport One.
        launch(channel(-2, 0));
        assertEquals(SPORT_1, lastPrepared());
        // Channel 3 becomes the only favourite, so position 0 of the -2 list is News Three.
        MyApplication.database.addFavorite(3);
        launch(channel(-2, 0));
        assertEquals(NEWS_3, lastPrepared());
        // A new intent takes effect on resume. Category 2 holds only channel 4, Sport One.
        controller.newIntent(channel(2, 0));
        controller.resume();
        assertEquals(SPORT_1, lastPrepared());
        // No category 7 exists, so the number of SimpleExoPlayer log entries must not change after
        // this intent.
        int prepared = ShadowLog.getLogsForTag("SimpleExoPlayer").size();
        controller.newIntent(channel(7, 0));
        controller.resume();
        assertEquals(prepared, ShadowLog.getLogsForTag("SimpleExoPlayer").size());
    }

    @Test
    public void otherModePreparesTheMovieUrl() {
        // MODE 1 plays MOVIE_URL directly, without using the channel database.
        launch(movie(MOVIE));
        assertEquals(MOVIE, lastPrepared());
    }

    @Test
    public void listKeysOnTheEmptyListOfOtherModeDoNotFail() {
        // In MODE 1 the side lists are empty. Opening them, paging and moving between them with
        // 500 ms idles must neither throw nor prepare anything except the movie.
        launch(movie(MOVIE));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        key(activity, KeyEvent.KEYCODE_PAGE_UP);
        idle(500);
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        idle(500);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(500);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(500);
        key(activity, KeyEvent.KEYCODE_PAGE_UP);
        idle(500);
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        idle(500);
        assertEquals(MOVIE, lastPrepared());
    }

    @Test
    public void stopReleasesStartRebuildsAndNewIntentPlaysItsMovie() {
        launch(movie(MOVIE));
        SimpleExoPlayer first = player();
        // pause().stop() must release the player and clear its field, and start then builds a
        // different instance before resume.
        controller.pause().stop();
        assertNull(player());
        controller.start();
        assertNotNull(player());
        assertNotSame(first, player());
        controller.resume();
        // A new MODE 1 intent is prepared once the screen resumes again.
        controller.newIntent(movie("http://localhost/other.mp4"));
        controller.resume();
        assertEquals("http://localhost/other.mp4", lastPrepared());
    }

    @Test
    public void supportedDrmSchemeBuildsPlayerWithSessionManager() {
        // Key request properties are read in pairs, so {a, 1, b} yields only a=1 and the unpaired
        // b is left out.
        launch(channel(1, 1).putExtra("drm_scheme_uuid", WIDEVINE).putExtra("drm_license_url", "http://localhost/license")
                .putExtra("drm_key_request_properties", new String[]{"a", "1", "b"}));
        // The DRM session manager and its callback's keyRequestProperties are private, so they are
        // reached by reflection.
        Object drm = ReflectionHelpers.getField(player(), "drmSessionManager");
        assertTrue(drm instanceof StreamingDrmSessionManager);
        Object callback = ReflectionHelpers.getField(drm, "callback");
        assertEquals(Collections.singletonMap("a", "1"), ReflectionHelpers.getField(callback, "keyRequestProperties"));
        assertEquals(NEWS_2, lastPrepared());
    }

    @Test
    public void unsupportedDrmSchemeToastsAndBuildsNoPlayer() {
        // A uuid the screen does not support. No player is built, and the toast uses
        // error_drm_unsupported_scheme.
        String unsupported = "9a04f079-9840-4286-ab92-e65be0885f95";
        launch(channel(1, 1).putExtra("drm_scheme_uuid", unsupported));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_drm_unsupported_scheme)));
        assertNull(player());
        // Zapping, opening the list and clicking a channel with no player must not throw or
        // prepare anything.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        row(activity, R.id.rv_channels, 0).performClick();
        // MODE 1 with the same uuid also builds no player. The empty SimpleExoPlayer log shows
        // that nothing was prepared at any point in this test.
        launch(movie(MOVIE).putExtra("drm_scheme_uuid", unsupported));
        assertNull(player());
        assertTrue(ShadowLog.getLogsForTag("SimpleExoPlayer").isEmpty());
    }

    @Test
    public void trackButtonsOpenTheDialogThatSetsOrClearsTheOverride() {
        launch(channel(1, 0));
        MappingTrackSelector selector = ReflectionHelpers.getField(activity, "trackSelector");
        // Feeds the selector one video group of two tracks and one audio group, leaving the text
        // and metadata renderers with nothing.
        selector.selectTracks(new int[]{C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA},
                new TrackGroupArray(new TrackGroup(new Format("v1", "video/avc"), new Format("v2", "video/avc")),
                        new TrackGroup(new Format("a1", "audio/mp4a-latm"))));
        LinearLayout controls = (LinearLayout) activity.findViewById(R.id.controls_root);
        // Buttons appear only for the video and audio renderers that got tracks, after the retry
        // button: Video, then Audio.
        assertEquals(3, controls.getChildCount());
        assertSame(activity.findViewById(R.id.retry_button), controls.getChildAt(0));
        assertEquals("Video", ((Button) controls.getChildAt(1)).getText().toString());
        assertEquals("Audio", ((Button) controls.getChildAt(2)).getText().toString());
        // The video renderer's groups are kept so its override can be looked up after each click.
        TrackGroupArray videoGroups = selector.getTrackInfo().getTrackGroups(0);
        controls.getChildAt(1).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Video", dialog.getTitle().toString());
        // The items are Default, v1 and v2. Item 2 is v2, which is group 0 track 1.
        assertEquals(3, dialog.getItems().length);
        dialog.clickOnItem(2);
        assertEquals(1, selector.getSelectionOverride(0, videoGroups).tracks[0]);
        controls.getChildAt(1).performClick();
        // Item 0 is Default, which clears the override.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(selector.getSelectionOverride(0, videoGroups));
    }

    @Test
    public void onlyUnplayableVideoAndAudioTracksToast() {
        launch(channel(1, 0));
        MappingTrackSelector selector = ReflectionHelpers.getField(activity, "trackSelector");
        // The only renderer handles text, so the video and audio groups map to no renderer and
        // each toasts its unsupported error.
        selector.selectTracks(new int[]{C.TRACK_TYPE_TEXT}, new TrackGroupArray(
                new TrackGroup(new Format("v1", "video/avc")), new TrackGroup(new Format("a1", "audio/mp4a-latm"))));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_unsupported_video)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_unsupported_audio)));
    }

    @Test
    public void decoderErrorsToastTheirMessageAndEndShowsControls() {
        launch(channel(1, 0));
        View controls = activity.findViewById(R.id.controls_root);
        // The controls are hidden first so the test can see the error show them again.
        controls.setVisibility(View.GONE);
        // With no decoder name and no query exception as cause, the secure flag picks the message
        // and the mime type fills its argument.
        assertError(R.string.error_no_decoder, new DecoderInitializationException("video/avc", null, false, null));
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertError(R.string.error_no_secure_decoder, new DecoderInitializationException("video/avc", null, true, null));
        // A DecoderQueryException cause picks the querying message instead.
        assertError(R.string.error_querying_decoders, new DecoderInitializationException("video/avc",
                new MediaCodecUtil.DecoderQueryException(null), false, null));
        // Once a decoder name is given, that name fills the message instead of the mime type.
        assertEquals(activity.getString(R.string.error_instantiating_decoder, "OMX.avc"), errorToast(
                new DecoderInitializationException("video/avc", null, false, "OMX.avc")));
        controls.setVisibility(View.GONE);
        // Reaching STATE_ENDED also shows the controls.
        activity.onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void sideListOpensClosesPlaysSwapsAndKeepsFavouriteUrls() {
        // NEWS_3 is stored as a favourite before launch so that its row shows the star from the
        // start.
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        store.addFavorite(NEWS_3);
        launch(channel(1, 0));
        View list = activity.findViewById(R.id.list_holder);
        // A click on the root view opens the side list. BACK closes it and reports the key as
        // handled.
        activity.findViewById(R.id.root_view).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, list.getVisibility());
        // CENTER also opens the list. The 500 ms idle advances the main looper before rows are
        // read.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 2 is News Three, marked from the url kept in FavoritesStore.
        assertEquals(View.VISIBLE, row(activity, R.id.rv_channels, 2).findViewById(R.id.img_favorite).getVisibility());
        View row = row(activity, R.id.rv_channels, 0);
        assertLongPressTogglesFavourite(row, store, NEWS_1);
        row(activity, R.id.rv_channels, 2).performClick();
        assertEquals(NEWS_3, lastPrepared());
        // Categories are listed in id order, so row 1 is Sports, category 2. It holds one channel
        // and becomes MyApplication.selectedCategoryId.
        row(activity, R.id.rv_categories, 1).performClick();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_channels)).getAdapter().getItemCount());
        assertEquals(2, MyApplication.selectedCategoryId);
    }

    @Test
    public void keysZapChangeVolumeAndMoveFocusBetweenLists() {
        launch(channel(1, 0));
        // With the list hidden, UP moves from position 0 to News Two and DOWN moves back to News
        // One.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(NEWS_2, lastPrepared());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(NEWS_1, lastPrepared());
        assertVolumeKeys(activity);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        // Inside the open list, LEFT focuses the first category row and RIGHT focuses the first
        // channel row.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(500);
        assertTrue(row(activity, R.id.rv_categories, 0).isFocused());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(500);
        assertTrue(row(activity, R.id.rv_channels, 0).isFocused());
        // DOWN then CENTER in the list plays the second channel row, News Two.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(NEWS_2, lastPrepared());
    }

    /**
     * Checks the toast for a decoder error whose message takes the mime type video/avc.
     */
    private void assertError(int messageId, DecoderInitializationException cause) {
        assertEquals(activity.getString(messageId, "video/avc"), errorToast(cause));
    }

    private String errorToast(DecoderInitializationException cause) {
        // Calls the error callback directly with a TYPE_RENDERER failure and returns the newest
        // toast.
        activity.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_RENDERER, cause));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds a MODE 0 intent naming a category and a position in that category's channel list.
     */
    private static Intent channel(int categoryId, int channelId) {
        return new Intent(RuntimeEnvironment.getApplication(), ExoVideoActivity.class).putExtra("MODE", 0)
                .putExtra("CATEGORY_ID", categoryId).putExtra("CHANNEL_ID", channelId);
    }

    /**
     * Builds a MODE 1 intent that carries a movie url.
     */
    private static Intent movie(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), ExoVideoActivity.class).putExtra("MODE", 1)
                .putExtra("MOVIE_URL", url);
    }

    private void launch(Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(ExoVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    private SimpleExoPlayer player() {
        // Reads the private player field, which is null while the screen holds no player.
        return ReflectionHelpers.getField(activity, "player");
    }

    /**
     * The url of the last source the player stand-in prepared; each must be an extractor source.
     */
    private static String lastPrepared() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SimpleExoPlayer");
        // The message is split on spaces, so word 1 must be the source class and word 2 is its
        // url. A url containing a space would not come back whole, and an empty log makes get(-1)
        // throw.
        String[] words = logs.get(logs.size() - 1).msg.split(" ");
        assertEquals("ExtractorMediaSource", words[1]);
        return words[2];
    }
}
