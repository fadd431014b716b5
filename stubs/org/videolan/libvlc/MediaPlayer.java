/*
 * Stand-in for the LibVLC player engine (org.videolan.libvlc), which no registry serves with the
 * API this project calls. It renders nothing; it only lets VideoActivity run.
 */
package org.videolan.libvlc;

import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event extends VLCEvent {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int TimeChanged = 7;

        public Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private final LibVLC libVLC;
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    // The player holds its own reference to the media until it is released.
    public void setMedia(Media media) {
        media.retain();
        this.media = media;
    }

    public void play() {
        Log.i("LibVLC", "play " + media.uri + " as " + libVLC.userAgent);
        playing = true;
        // LibVLC reports events later from its native side. This stub calls the listener at once
        // on the caller's thread and never sends Buffering, TimeChanged, EndReached or
        // EncounteredError.
        send(Event.Playing);
    }

    public void pause() {
        playing = false;
        send(Event.Paused);
    }

    public void stop() {
        playing = false;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        if (media != null)
            media.release();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void send(int type) {
        if (listener != null)
            listener.onEvent(new Event(type));
    }

    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();

        /**
         * The view is ignored, so nothing is ever drawn.
         */
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            // Surfaces count as created as soon as views attach.
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesDestroyed(this);
        }
    }
}
