/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

public final class HttpMediaDrmCallback {

    private final String defaultUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties;

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
            Map<String, String> keyRequestProperties) {
        this.defaultUrl = defaultUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = keyRequestProperties;
    }
}
