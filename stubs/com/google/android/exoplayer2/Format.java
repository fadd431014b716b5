/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2;

public final class Format {

    public final String id;
    public final String sampleMimeType;

    public Format(String id, String sampleMimeType) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
    }
}
