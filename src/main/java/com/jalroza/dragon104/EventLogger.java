/*
 * Writes what the player reports to Logcat under one tag. State, loading and timeline changes,
 * discontinuities and track changes go at debug level, and errors go at error level with the
 * exception attached. The class keeps no state between calls.
 */
package com.jalroza.dragon104;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Logs what the player, its track selector, renderers and media sources report.
 */
public class EventLogger implements ExoPlayer.EventListener, MappingTrackSelector.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        StreamingDrmSessionManager.EventListener, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener {

    private static final String TAG = "EventLogger";

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Logs "loading [true]" when loading starts and "loading [false]" when it stops.
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // state is the player's integer playback state constant, logged as a raw number next to
        // playWhenReady, for example "state [true, 3]".
        Log.d(TAG, "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Neither the timeline nor the manifest is logged, only the fact that the timeline
        // changed.
        Log.d(TAG, "timelineChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The exception is passed along so its stack trace is logged too.
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onTracksChanged(MappingTrackSelector.TrackInfo trackInfo) {
        // Logs one line per renderer with its group count. For example, four renderers give four
        // lines, and a renderer with no tracks logs 0 groups.
        for (int i = 0; i < trackInfo.rendererCount; i++)
            Log.d(TAG, "tracks [renderer " + i + ", " + trackInfo.getTrackGroups(i).length + " groups]");
    }
}
