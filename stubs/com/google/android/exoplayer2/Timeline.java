/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
    }

    public abstract Window getWindow(int windowIndex, Window window);
}
