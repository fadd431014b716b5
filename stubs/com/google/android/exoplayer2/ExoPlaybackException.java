/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
