/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl, DrmSessionManager drmSessionManager, boolean preferExtensionDecoders) {
        return new SimpleExoPlayer(trackSelector, drmSessionManager);
    }
}
