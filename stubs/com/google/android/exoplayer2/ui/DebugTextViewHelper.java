/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

/**
 * Shows the player's state in a TextView while started.
 */
public final class DebugTextViewHelper implements ExoPlayer.EventListener {

    private static final String[] STATES = {"", "idle", "buffering", "ready", "ended"};

    private final SimpleExoPlayer player;
    private final TextView textView;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void start() {
        player.addListener(this);
        updateText();
    }

    public void stop() {
        player.removeListener(this);
    }

    /**
     * The library helper also shows position, formats and decoder counters and refreshes on a
     * timer. This stub writes only playWhenReady and the state, and only when the state changes.
     */
    private void updateText() {
        textView.setText("playWhenReady:" + player.getPlayWhenReady() + " playbackState:"
                + STATES[player.getPlaybackState()]);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateText();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }
}
