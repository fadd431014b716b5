/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2.util;

import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * Infers the content type from a file name's suffix.
     */
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd"))
            return C.TYPE_DASH;
        if (name.endsWith(".ism") || name.endsWith(".isml"))
            return C.TYPE_SS;
        if (name.endsWith(".m3u8"))
            return C.TYPE_HLS;
        return C.TYPE_OTHER;
    }
}
