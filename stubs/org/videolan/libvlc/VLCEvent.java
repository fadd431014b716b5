/*
 * Stand-in for the LibVLC player engine (org.videolan.libvlc), which no registry serves with the
 * API this project calls. It renders nothing; it only lets VideoActivity run.
 */
package org.videolan.libvlc;

public class VLCEvent {

    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
