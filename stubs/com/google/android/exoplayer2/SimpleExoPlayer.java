/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private static final int[] RENDERER_TYPES = {
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final MappingTrackSelector trackSelector;
    private final DrmSessionManager drmSessionManager;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector, DrmSessionManager drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    // No media is rendered, so these listeners are never told anything.
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setId3Output(MetadataRenderer.Output output) {
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /**
     * Unlike ExoPlayer, which prepares on its playback thread and reports states later, this stub
     * notifies listeners synchronously: buffering and then ready, before prepare returns.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition) {
        Log.i("SimpleExoPlayer", "prepare " + mediaSource.getClass().getSimpleName() + " " + mediaSource.uri);
        if (resetPosition)
            seekTo(0, 0);
        setPlaybackState(STATE_BUFFERING);
        // No media is read, so the source has no track groups to map.
        trackSelector.selectTracks(RENDERER_TYPES, new TrackGroupArray());
        setPlaybackState(STATE_READY);
    }

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    /**
     * Unlike ExoPlayer, which notifies only when the value changes, this stub calls every listener
     * again even when playWhenReady is unchanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setPlaybackState(playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    /**
     * No media is read, so no timeline is known.
     */
    public Timeline getCurrentTimeline() {
        return null;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }
}
