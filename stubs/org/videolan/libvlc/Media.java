/*
 * Stand-in for the LibVLC player engine (org.videolan.libvlc), which no registry serves with the
 * API this project calls. It renders nothing; it only lets VideoActivity run.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    final Uri uri;
    private int references = 1;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    void retain() {
        references++;
    }

    public void release() {
        references--;
    }

    public boolean isReleased() {
        return references == 0;
    }
}
