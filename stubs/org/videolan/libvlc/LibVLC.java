/*
 * Stand-in for the LibVLC player engine (org.videolan.libvlc), which no registry serves with the
 * API this project calls. It renders nothing; it only lets VideoActivity run.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    String userAgent;

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void setUserAgent(String name, String http) {
        userAgent = http;
    }

    public void release() {
    }
}
