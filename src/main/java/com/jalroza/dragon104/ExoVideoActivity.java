/*
 * Plays live channel streams or a single movie URL with ExoPlayer in a full-screen activity, and
 * overlays a side panel of categories and channels that the remote control drives through onKeyUp.
 * The MODE extra picks the path: 0 loads channels from MyApplication.database and plays one by
 * position, and any other value plays MOVIE_URL. The player is built in initializePlayer and torn
 * down in releasePlayer, on onStart/onStop above API 23 and on onResume/onPause at or below it.
 * releasePlayer saves the window and position, and the next initializePlayer seeks back to them.
 * The key handlers and the list adapters share the channels list, the playing index channelIndex,
 * the highlighted index channelFocusIndex, the category indices, listVisible and focusedList.
 */
package com.jalroza.dragon104;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Receives player state and error events, track selection changes and controller visibility
 * changes. Its onClick serves the retry button, the per-renderer track buttons and the list toggle
 * area.
 */
public class ExoVideoActivity extends Activity
        implements View.OnClickListener, ExoPlayer.EventListener,
        MappingTrackSelector.EventListener, PlaybackControlView.VisibilityListener {
    /**
     * Shared by every instance: the adaptive video selection reads it, and data sources built with
     * useBandwidthMeter true feed it, so only those transfers shape the chosen bitrate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default CookieHandler in onCreate, so HTTP requests made
     * through java.net keep cookies across requests.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Channel chosen by onResume or playChannelAt and re-prepared on each channel-mode resume;
     * playChannel switches streams without updating it.
     */
    private Channel currentChannel;
    /**
     * Backs the channel side list; channelIndex and channelFocusIndex are positions in it. A
     * category click replaces the whole list, and onNewIntent empties it so onResume reloads it.
     */
    private List<Channel> channels;
    /**
     * Filled only in channel mode; in movie mode it stays empty, so the category list shows no
     * rows.
     */
    private List<Category> categories;

    private RecyclerView channelList;
    private RecyclerView categoryList;

    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;

    private FavoritesStore favoritesStore;

    private SimpleExoPlayerView playerView;
    private LinearLayout controlsLayout;
    private TextView debugTextView;
    private Button retryButton;

    private String userAgent;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MappingTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private DebugTextViewHelper debugHelper;
    /**
     * Drives the retry button's visibility each time updateControls rebuilds the controls; set
     * when a player is built and after a playback error.
     */
    private boolean retryVisible;

    private Handler mainHandler;
    private EventLogger eventLogger;

    /**
     * Resume state written by releasePlayer and applied by initializePlayer on the next player.
     * The first player starts playing as soon as it is ready.
     */
    private boolean playWhenReady;
    private int resumeWindow;
    private long resumePosition;
    private boolean haveResumePosition;

    private FrameLayout rootLayout;

    private FrameLayout listToggleView;
    private LinearLayout listHolder;

    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;

    /**
     * Stream URL last prepared for a channel; the retry button prepares it again in channel mode.
     */
    private String currentUrl;
    private Boolean pendingFlag = false;

    /**
     * Posts the delayed focus requests that wait for rows to be laid out after a scroll.
     */
    private Handler focusHandler = new Handler();
    ActivityState state = new ActivityState();
    private boolean idleFlag = false;
    /**
     * Row highlighted in the channel list, moved by the up, down and page keys; it can differ from
     * channelIndex, which is the playing row.
     */
    private int channelFocusIndex = 0;

    private boolean listVisible = false;
    private int categoryIndex = 0;
    private int categoryFocusIndex = 0;
    /**
     * 0 when the channel list has keyboard focus and 1 for the category list; set by the right and
     * left keys and read by the page keys.
     */
    private int focusedList = 0;
    /**
     * 0 plays channels from the database; any other value plays the MOVIE_URL extra.
     */
    private int mode = 0;

    static {
        // Cookies are accepted only from the server that was contacted, not from third-party
        // hosts.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this activity is visible, since video plays with no touch
        // input.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playWhenReady = true;
        userAgent = AppConfig.getInstance().userAgent;
        // Media loads use this meter-fed factory; DASH and SmoothStreaming manifests use a factory
        // without the meter, built in buildMediaSource.
        dataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installs the handler only when it is not already the default, so a second creation
        // leaves it unchanged.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        setContentView(R.layout.activity_exovideo);
        rootLayout = (FrameLayout)this.findViewById(R.id.root);
        rootLayout.setOnClickListener(this);

        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        debugTextView = (TextView) findViewById(R.id.debug_text_view);

        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // The built-in controller is off; controlsLayout, rebuilt by updateControls, holds the
        // retry and track buttons instead.
        playerView.setUseController(false);
        playerView.requestFocus();

        channels = new ArrayList<>();
        categories = new ArrayList<>();

        // Read once at creation; onNewIntent does not re-read it, so a new intent keeps the
        // earlier mode.
        mode = getIntent().getIntExtra("MODE", 0);

        if(mode == 0){
            categories = MyApplication.database.getCategories();
        }

        channelLayoutManager = new LinearLayoutManager(this);
        channelList = (RecyclerView)this.findViewById(R.id.rv_channels);
        channelList.setLayoutManager(channelLayoutManager);
        channelAdapter = new ChannelAdapter();
        channelList.setAdapter(channelAdapter);

        categoryList = (RecyclerView)this.findViewById(R.id.rv_categories);

        categoryLayoutManager = new LinearLayoutManager(this);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        // Taps on this view reach onClick, which shows or hides listHolder through
        // toggleChannelList.
        listToggleView = (FrameLayout)this.findViewById(R.id.root_view);
        listToggleView.setOnClickListener(this);
        listHolder = (LinearLayout) this.findViewById(R.id.list_holder);
        favoritesStore = new FavoritesStore(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The player is dropped and its saved position discarded, so content from the new intent
        // starts at its default position. The channel list is emptied so that onResume loads it
        // from the new extras, which setIntent makes later getIntent calls read.
        releasePlayer();
        haveResumePosition = false;
        channels.clear();
        currentChannel = null;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the activity can be visible without being resumed, so the player is built
        // here and released in onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At or below API 23 the player lives from onResume to onPause. The null check also
        // retries creation when an earlier attempt ended on a DRM error and left player null.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }

        // The channel list loads only when empty, on first resume or after onNewIntent; a plain
        // resume keeps the list and re-prepares currentChannel.
        if(mode == 0){
            if (channels.size() == 0) {
                // CATEGORY_ID -1 means all channels and -2 favorites; other values are category
                // ids. A matching category sets both category indices to its position; no match
                // leaves them as they were.
                int categoryId = this.getIntent().getIntExtra("CATEGORY_ID", -1);
                if (categoryId != -1) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).id == categoryId) {
                            categoryIndex = i;
                            categoryFocusIndex = i;
                            break;
                        }
                    }
                }

                switch (categoryId) {
                    case -1:
                        channels = MyApplication.database.getAllChannels();
                        break;
                    case -2:
                        channels = MyApplication.database.getFavoriteChannels();
                        break;
                    default:
                        channels = MyApplication.database.getChannelsByCategory(categoryId);
                }

                // "CHANNEL_ID" is read as a position in the freshly loaded channels list, not as
                // an id, and defaults to 0. An empty list, or a position past its end, plays
                // nothing.
                int channelIndex = this.getIntent().getIntExtra("CHANNEL_ID", 0);
                if (channelIndex < channels.size()) {
                    currentChannel = channels.get(channelIndex);
                    Toast.makeText(this, currentChannel.name, Toast.LENGTH_SHORT).show();
                    channelFocusIndex = channelIndex;
                    // The local channelIndex shadows the field, so this. is needed to set the
                    // playing position used by the up, down and centre keys.
                    this.channelIndex = channelIndex;
                    channelLayoutManager.scrollToPosition(channelFocusIndex);
                }
            }

            // prepare resets the position only when no resume position was saved. Example: a
            // non-live seekable stream released at 30000 ms saves that point, initializePlayer
            // seeks there, and prepare(..., false) keeps it; a live window saves nothing and plays
            // from its default position.
            if (currentChannel != null && player != null) {
                currentUrl = currentChannel.getStreamUrl();
                // The ts extension is forced whatever the URL ends in; inferContentType gives
                // TYPE_OTHER for it, so channels always use ExtractorMediaSource.
                player.prepare(buildMediaSource(Uri.parse(currentUrl), "ts"), !haveResumePosition);
            }
        }else{
            // Movie mode reads MOVIE_URL on every resume and prepares it again, keeping a saved
            // resume position in the same way as channel mode.
            String url = this.getIntent().getStringExtra("MOVIE_URL");
            Log.i("URL MOVIE", url);
            if (player != null) {
                playMovie(url);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume creation at or below API 23.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the onStart creation above API 23; position and play state are saved inside
        // releasePlayer.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return super.onNavigateUpFromChild(child);
    }

    /**
     * Below API 18 it returns null instead of throwing, so the player is then built without DRM.
     * License requests go through an HTTP factory without the bandwidth meter and carry the given
     * key request properties.
     */
    private DrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl,
                                                      Map<String, String> keyRequestProperties) throws UnsupportedDrmException {

        if (Util.SDK_INT < 18) {
            return null;
        }

        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false), keyRequestProperties);

        return new StreamingDrmSessionManager<>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, eventLogger);
    }

    /**
     * A non-empty overrideExtension is prefixed with a dot and replaces the URL's last path
     * segment as the type hint; null or empty falls back to the segment. Example: ts gives .ts,
     * which is TYPE_OTHER, so the stream is read by ExtractorMediaSource with the default
     * container extractors. .mpd, .m3u8 and .ism style names select DASH, HLS and SmoothStreaming.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                // Manifests load through a factory without the bandwidth meter and chunks through
                // dataSourceFactory, so only media downloads count toward bandwidth estimates.
                return new DashMediaSource(uri, buildDataSourceFactory(false), new DefaultDashChunkSource.Factory(
                        dataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false), new DefaultSsChunkSource.Factory(
                        dataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), mainHandler,
                        eventLogger);
            default: {
                // Reached only for a content type value with no case above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Wraps the HTTP factory in DefaultDataSourceFactory, which also serves local file, asset and
     * content URIs; the meter is attached to both only when requested.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this,
                useBandwidthMeter ? bandwidthMeter : null, buildHttpDataSourceFactory(useBandwidthMeter));
    }

    /**
     * Builds a player only when none exists, so the onStart and onResume calls above API 23 create
     * one player. DRM settings come from the current intent's extras.
     */
    private void initializePlayer() {
        Intent intent = getIntent();
        if (player == null) {
            boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
            UUID drmSchemeUuid = intent.hasExtra("drm_scheme_uuid")
                    ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid"))
                    : null;
            DrmSessionManager drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
                Map<String, String> keyRequestProperties;
                // The extra is a flat array of name and value pairs. Example: A, 1, B yields
                // {A=1}, because the loop stops before a trailing unpaired element; arrays shorter
                // than two give a null map.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                } else {
                    keyRequestProperties = null;
                }
                try {
                    drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl,keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // Picks the message by API level and failure reason, then returns with player
                    // still null, so nothing plays until a later lifecycle call retries.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    showToast(errorStringId);
                    return;
                }
            }
            eventLogger = new EventLogger();
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            // Video tracks adapt to bandwidth measured by the shared meter; both this activity and
            // the event logger hear track changes, and the activity rebuilds its buttons on each
            // one.
            trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);
            trackSelector.addListener(this);
            trackSelector.addListener(eventLogger);
            // Used by the track buttons in onClick to open the selection dialog for one renderer.
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(),
                    drmSessionManager, preferExtensionDecoders);
            player.addListener(this);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setId3Output(eventLogger);

            playerView.setPlayer(player);
            // A saved TIME_UNSET means the window was not seekable, so playback jumps to that
            // window's default position rather than a fixed time.
            if (haveResumePosition) {
                if (resumePosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(resumeWindow);
                } else {
                    player.seekTo(resumeWindow, resumePosition);
                }
            }
            // Restores the play or pause state saved at release.
            player.setPlayWhenReady(playWhenReady);
            // Writes player state into debugTextView until releasePlayer stops it.
            debugHelper = new DebugTextViewHelper(player, debugTextView);
            debugHelper.start();
            retryVisible = true;
        }
    }

    private void playChannelAt(int index){
        // channels.get throws for an index outside the list. A null entry at a valid index, or no
        // player, is skipped with no playback change.
        currentChannel = channels.get(index);
        if(currentChannel != null && player != null){
            Toast.makeText(this, currentChannel.name, Toast.LENGTH_LONG).show();
            currentUrl = currentChannel.getStreamUrl();
            // Stopping first drops the old source before the new channel is prepared on the same
            // player.
            player.stop();
            player.prepare(buildMediaSource(Uri.parse(currentUrl), "ts"), !haveResumePosition);
        }
    }

    /**
     * Works like playChannelAt but takes the channel directly and leaves currentChannel unchanged;
     * currentUrl still updates, so retry replays this channel.
     */
    private void playChannel(Channel channel){
        if(channel != null && player != null){
            Toast.makeText(this, channel.name, Toast.LENGTH_LONG).show();
            currentUrl = channel.getStreamUrl();
            player.stop();
            player.prepare(buildMediaSource(Uri.parse(currentUrl), "ts"), !haveResumePosition);
        }
    }

    /**
     * Has no null check, so callers test player first; mp4 maps to TYPE_OTHER and
     * ExtractorMediaSource.
     */
    private void playMovie(String url){
        player.stop();
        player.prepare(buildMediaSource(Uri.parse(url), "mp4"), !haveResumePosition);
    }

    /**
     * Every HTTP request sends the user agent from AppConfig; the bandwidth meter is attached only
     * when asked.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Saves state before release: the play flag always, and a resume point only for a non-dynamic
     * window. Example: a seekable window at 12000 ms stores 12000, a non-seekable one stores
     * TIME_UNSET, and a live window stores nothing, so the next prepare starts fresh. The fields
     * are cleared so initializePlayer builds a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            // The debug helper is stopped first, while the player it polls still exists.
            debugHelper.stop();
            debugHelper = null;

            playWhenReady = player.getPlayWhenReady();
            haveResumePosition = false;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                resumeWindow = player.getCurrentWindowIndex();
                Timeline.Window window = timeline.getWindow(resumeWindow, new Timeline.Window());
                if (!window.isDynamic) {
                    haveResumePosition = true;
                    resumePosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                }
            }
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    // ExoPlayer.EventListener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Controls are forced visible at the end of playback, and the button set is rebuilt on
        // every state change.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            showControls();
        }
        updateControls();
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // This method is called when the timeline or manifest has been refreshed.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // This method is called when the player starts or finishes loading data.
    }

    /**
     * Only decoder initialization failures get a specific message; other errors show no toast but
     * still reveal the retry button. A null decoderName means no usable decoder was found: the
     * decoder query failed, a secure decoder was needed, or none handles the MIME type. A non-null
     * name means that decoder failed to start.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        retryVisible = true;
        updateControls();
        showControls();
    }

    /**
     * Rebuilds the track buttons and warns when video or audio tracks exist but none can be
     * played.
     */
    @Override
    public void onTracksChanged(MappingTrackSelector.TrackInfo info) {
        updateControls();
        if (info.hasOnlyUnplayableTracks(C.TRACK_TYPE_VIDEO)) {
            showToast(R.string.error_unsupported_video);
        }
        if (info.hasOnlyUnplayableTracks(C.TRACK_TYPE_AUDIO)) {
            showToast(R.string.error_unsupported_audio);
        }
    }

    @Override
    public void onClick(View view) {
        // The retry button prepares the playing channel, or the movie, again. Other children of
        // controlsLayout are the track buttons built in updateControls, whose Integer tag is the
        // renderer index.
        if (view != retryButton) {
            if (view.getParent() == controlsLayout) {

                // The button label becomes the dialog title and its Integer tag selects the
                // renderer.
                trackSelectionHelper.show(this, ((Button) view).getText(),
                        trackSelector.getTrackInfo(), (Integer) view.getTag());
            } else if(listToggleView == view){
                toggleChannelList();
            }
        } else if (player != null && mode != 0) {
            playMovie(getIntent().getStringExtra("MOVIE_URL"));
        } else if (player != null && currentUrl != null) {
            player.prepare(buildMediaSource(Uri.parse(currentUrl), "ts"), !haveResumePosition);
        }
    }

    // User controls

    private void updateControls() {
        // Clearing and re-adding the retry button first keeps it at the head of the row; the
        // rebuild stops after it when there is no player or no track info yet.
        controlsLayout.removeAllViews();
        retryButton.setVisibility(retryVisible ? View.VISIBLE : View.GONE);
        controlsLayout.addView(retryButton);

        if (player == null) {
            return;
        }

        MappingTrackSelector.TrackInfo trackInfo = trackSelector.getTrackInfo();
        if (trackInfo == null) {
            return;
        }

        int rendererCount = trackInfo.rendererCount;
        // One button per renderer that has track groups and is audio, video or text; other
        // renderer types skip via continue. Example: video, audio, text and metadata renderers
        // with tracks give three buttons tagged 0, 1 and 2.
        for (int i = 0; i < rendererCount; i++) {
            if (trackInfo.getTrackGroups(i).length != 0) {
                Button button = new Button(this);
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.text;
                        break;
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                controlsLayout.addView(button);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Mirrors the player controller's visibility onto the custom controls row.
        controlsLayout.setVisibility(visibility);
    }

    private void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        // Uses the application context and a long duration for every error and warning toast.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the activity's channels field on every call, so when that list is replaced the adapter
     * must be told with notifyDataSetChanged, as the category click does.
     */
    public class ChannelAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bind((ChannelViewHolder)holder, position);
        }

        public void bind(ChannelViewHolder holder, int position){
            holder.bind(channels.get(position), position);
        }

        public ChannelViewHolder buildViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_side_list_item, parent, false);
            return new ChannelViewHolder(v);
        }

        @Override
        public int getItemCount() {
            if(channels == null)
                return 0;
            return channels.size();
        }

        /**
         * A tap plays the bound row. A long press opens a confirm dialog that adds or removes the
         * channel's url in FavoritesStore and shows or hides the star at once.
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameView;
            public ImageView favoriteIcon;
            public Channel channel;
            public int position = 0;

            public ChannelViewHolder(View view){
                super(view);
                this.nameView = (TextView)view.findViewById(R.id.txt_channel_name);
                this.favoriteIcon = (ImageView)view.findViewById(R.id.img_favorite);
                LinearLayout root = (LinearLayout)view.findViewById(R.id.root);
                root.setOnClickListener(this);
                root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // channel is whatever bind last set, and favourite status is checked at
                        // press time, so the dialog matches the current store.
                        if(!favoritesStore.isFavorite(channel.url)){
                            DialogHelper.showConfirmDialog(ExoVideoActivity.this, "Add To Favorites", "Add this channel to favorites?",
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    favoritesStore.addFavorite(channel.url);
                                    favoriteIcon.setVisibility(View.VISIBLE);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                        }else{
                            DialogHelper.showConfirmDialog(ExoVideoActivity.this, "Delete From Favorites", "Delete this channel from favorites?",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        favoritesStore.removeFavorite(channel.url);
                                        favoriteIcon.setVisibility(View.GONE);
                                    }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                        }
                        return true;
                    }
                });
            }

            public void bind(Channel ch, int pos){
                this.position = pos;
                this.channel = ch;
                // Concatenating with an empty string turns a null name into the text null instead
                // of failing.
                this.nameView.setText(ch.name + "");
                if (favoritesStore.isFavorite(ch.url))
                    this.favoriteIcon.setVisibility(View.VISIBLE);
                else
                    this.favoriteIcon.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View view) {
                // Makes this row the playing index, then plays it; channelFocusIndex is left
                // unchanged.
                channelIndex = position;
                playChannelAt(position);
            }
        }
    }

    /**
     * Shows the categories loaded in onCreate; a tap swaps the channel list to that category.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bind((CategoryViewHolder)holder, position);
        }

        public void bind(CategoryViewHolder holder, int position){
            holder.bind(categories.get(position), position);
        }

        public CategoryViewHolder buildViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_side_list_item, parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public int getItemCount() {
            if(categories == null)
                return 0;
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameView;
            public Category category;
            public int position = 0;

            public CategoryViewHolder(View view){
                super(view);
                // The category row layout reuses the txt_channel_name id for its label.
                this.nameView = (TextView)view.findViewById(R.id.txt_channel_name);
                LinearLayout root = (LinearLayout)view.findViewById(R.id.root);
                root.setOnClickListener(this);
            }

            public void bind(Category category, int pos){
                this.position = pos;
                this.category = category;
                this.nameView.setText(category.name + "");
            }

            @Override
            public void onClick(View view) {
                // Loading a category resets both channel indices to its first row but starts no
                // playback, so the current stream keeps playing until a channel is chosen. The
                // chosen id is also stored in MyApplication.selectedCategoryId.
                channels = MyApplication.database.getChannelsByCategory(category.id);
                channelIndex = 0;
                channelFocusIndex = 0;
                channelAdapter.notifyDataSetChanged();
                categoryIndex = position;
                categoryFocusIndex = position;
                MyApplication.selectedCategoryId = category.id;
            }
        }
    }

    /**
     * Position in channels of the playing channel, as set by onResume, taps, the centre key and
     * the hidden-list up and down keys.
     */
    private int channelIndex = 0;

    /**
     * The focus index always steps forward when it can; with the list hidden the playing index
     * steps and plays too. Example: five channels with channelIndex 4 leave playback unchanged,
     * since there is no next row.
     */
    private void selectNextChannel(){
        if(channelFocusIndex < channels.size() - 1)
            channelFocusIndex++;

        if(!listVisible){
            if(channelIndex < channels.size() - 1) {
                channelIndex++;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    /**
     * Mirror of selectNextChannel; at row 0 neither index moves.
     */
    private void selectPreviousChannel(){
        if(channelFocusIndex > 0)
            channelFocusIndex--;

        if(!listVisible){
            if(channelIndex > 0) {
                channelIndex--;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    private void pageUpChannels(){
        // One page is the span of completely visible rows. Example: rows 3 to 9 visible gives 6,
        // so focus 8 moves to 2 and focus 4 clamps to 0. With no fully visible row both positions
        // are -1 and the page is 0.
        int pageSize = (channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition());
        int targetIndex = channelFocusIndex - pageSize;

        if(targetIndex >= 0)
            channelFocusIndex = targetIndex;
        else
            channelFocusIndex = 0;

        this.channelList.smoothScrollToPosition(channelFocusIndex);
        Log.i("CurrentSelected", "" + targetIndex);

        // smoothScrollToPosition returns before the scroll ends, and findViewByPosition gives null
        // for a row that is not yet laid out. The focus request therefore waits 400 ms for the
        // target row to appear, and a row still missing then gets no focus.
        focusHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Focus may have been moved by other keys during the delay, so it is clamped again
                // before use.
                if(channelFocusIndex < 0)
                    channelFocusIndex = 0;
                focusRow(channelLayoutManager, channelFocusIndex);
            }
        }, 400);
    }

    private void pageDownChannels(){
        // Example: 20 channels, focus 15, rows 3 to 9 visible: 15 + 6 = 21 is past the end, so
        // focus becomes 19.
        int pageSize = (channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition());
        int targetIndex = channelFocusIndex + pageSize;

        // Focus past the end is clamped to the last row, or to 0 for an empty channel list.
        if(targetIndex < channels.size())
            channelFocusIndex = targetIndex;
        else
            channelFocusIndex = Math.max(channels.size() - 1, 0);

        this.channelList.smoothScrollToPosition(channelFocusIndex);
        Log.i("CurrentSelected", "" + targetIndex);

        focusHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // A category click during the delay can shrink the list, so the index is clamped
                // to the new last row.
                if(channelFocusIndex > channels.size() - 1)
                    channelFocusIndex = channels.size() - 1;
                focusRow(channelLayoutManager, channelFocusIndex);
            }
        }, 400);
    }


    /**
     * Moves only the highlight; the category loads when its row is clicked.
     */
    private void selectNextCategory(){
        if(categoryFocusIndex < categories.size() - 1)
            categoryFocusIndex++;
    }

    private void selectPreviousCategory(){
        if(categoryFocusIndex > 0)
            categoryFocusIndex--;
    }

    /**
     * Same paging as pageUpChannels over the category list, with a 300 ms wait before focusing.
     */
    private void pageUpCategories(){
        int pageSize = (categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition());
        int targetIndex = categoryFocusIndex - pageSize;

        if(targetIndex >= 0)
            categoryFocusIndex = targetIndex;
        else
            categoryFocusIndex = 0;

        this.categoryList.smoothScrollToPosition(categoryFocusIndex);
        Log.i("CurrentSelected", "" + targetIndex);

        focusHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                focusRow(categoryLayoutManager, categoryFocusIndex);
            }
        }, 300);
    }

    /**
     * Same clamping as pageDownChannels, using the category count.
     */
    private void pageDownCategories(){
        int pageSize = (categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition());
        int targetIndex = categoryFocusIndex + pageSize;

        if(targetIndex < categories.size())
            categoryFocusIndex = targetIndex;
        else
            categoryFocusIndex = Math.max(categories.size() - 1, 0);

        this.categoryList.smoothScrollToPosition(categoryFocusIndex);
        Log.i("CurrentSelected", "" + targetIndex);

        focusHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                focusRow(categoryLayoutManager, categoryFocusIndex);
            }
        }, 300);
    }

    /**
     * Focuses the row at that position, unless it is not laid out (or does not exist).
     */
    private static void focusRow(LinearLayoutManager layoutManager, int position){
        View row = layoutManager.findViewByPosition(position);
        if(row != null)
            row.requestFocus();
    }

    /**
     * listVisible decides whether the arrow, centre and back keys steer the lists or the playback.
     */
    private void toggleChannelList(){
        if(this.listVisible) {
            this.listHolder.setVisibility(View.GONE);
            this.listVisible = false;

        } else {
            this.listHolder.setVisibility(View.VISIBLE);
            this.listVisible = true;
        }

    }

    /**
     * Remote keys act on release. With the list hidden, left and right change music volume and up
     * and down switch channels; with it shown they move between and within the two lists. Key
     * events end in default handling, except back when it closes the list.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("Key", "Key down, code " + event.getKeyCode());
        // Zero and play/pause take no action here and reach default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_0 || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
            // these keys are not handled here
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
            if(!listVisible){
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                Log.i("VOLUME", "" + volume);
                volume++;

                // FLAG_SHOW_UI displays the system volume slider for each step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
            }else{
                this.categoryList.clearFocus();
                this.channelList.requestFocus();
                focusedList = 0;
                // Scrolls to the playing row and focuses it after 400 ms, once the row has been
                // laid out.
                this.channelLayoutManager.scrollToPosition(this.channelIndex);
                focusHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        focusRow(channelLayoutManager, channelIndex);
                    }
                }, 400);
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP){
            // The page keys step the list that focusedList names by one visible page;
            // KEYCODE_PAGE_UP moves focus toward higher positions and KEYCODE_PAGE_DOWN toward
            // lower ones.
            if(listVisible){
                if(focusedList == 0)
                    pageDownChannels();
                if(focusedList == 1)
                    pageDownCategories();
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN){
            if(listVisible){
                if(focusedList == 0)
                    pageUpChannels();
                if(focusedList == 1)
                    pageUpCategories();
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
            if(!listVisible){
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                Log.i("VOLUME", "" + volume);
                volume--;

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
            }else{
                this.channelList.clearFocus();
                this.categoryList.requestFocus();
                focusedList = 1;
                // Scrolls to the selected category and focuses it after 400 ms, mirroring the
                // right key.
                this.categoryLayoutManager.scrollToPosition(this.categoryIndex);
                focusHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        focusRow(categoryLayoutManager, categoryIndex);
                    }
                }, 400);
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
            // With the list hidden, the down key steps to the previous channel and the up key to
            // the next one. With the list shown, focus moves only within the RecyclerView that
            // holds focus, itself or in a row.
            if(listVisible){
                // Both checks run, but only one RecyclerView can hold focus, so at most one list
                // moves.
                if(channelList.hasFocus())
                    selectNextChannel();
                if(categoryList.hasFocus())
                    selectNextCategory();
            }else{
                selectPreviousChannel();
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
            if(listVisible){
                if(channelList.hasFocus())
                    selectPreviousChannel();
                if(categoryList.hasFocus())
                    selectPreviousCategory();
            }else{
                selectNextChannel();
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
            if(listVisible){
                if(channelList.hasFocus() && !channels.isEmpty())
                {
                    // Centre on the channel list plays the focused row and makes it the playing
                    // index. An empty list has no row to play.
                    channelIndex = channelFocusIndex;
                    playChannel(channels.get(channelFocusIndex));
                }
            }else{
                // With the list hidden, centre opens it scrolled to the playing row; the delayed
                // focus runs after toggleChannelList makes the list visible.
                channelLayoutManager.scrollToPosition(channelIndex);
                focusHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        focusRow(channelLayoutManager, channelIndex);
                    }
                }, 400);
                this.toggleChannelList();
            }
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // Back with the list open closes it and consumes the key; with the list hidden, back
            // goes to default handling.
            if(listVisible){
                this.toggleChannelList();
                return true;
            }
        }
        // Every key not consumed above, including those already handled, still reaches the default
        // Activity handling.
        return super.onKeyUp(keyCode, event);
    }
}
