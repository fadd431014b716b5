/*
 * Stand-in for ExoPlayer 2.0, which no registry serves. It reads and renders no media; it only
 * lets ExoVideoActivity run.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps each track group onto the first renderer of its track type and tells its listeners.
 */
public abstract class MappingTrackSelector {

    public interface EventListener {
        void onTracksChanged(TrackInfo trackInfo);
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class TrackInfo {

        public final int rendererCount;
        private final int[] rendererTypes;
        private final TrackGroupArray[] rendererTrackGroups;
        private final TrackGroupArray unassociatedTrackGroups;

        TrackInfo(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups, TrackGroupArray unassociatedTrackGroups) {
            this.rendererCount = rendererTypes.length;
            this.rendererTypes = rendererTypes;
            this.rendererTrackGroups = rendererTrackGroups;
            this.unassociatedTrackGroups = unassociatedTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /**
         * True when groups of this type exist but no renderer of the type can take them.
         */
        public boolean hasOnlyUnplayableTracks(int trackType) {
            for (int i = 0; i < rendererCount; i++) {
                if (rendererTypes[i] == trackType && rendererTrackGroups[i].length > 0)
                    return false;
            }
            for (int i = 0; i < unassociatedTrackGroups.length; i++) {
                if (trackTypeOf(unassociatedTrackGroups.get(i)) == trackType)
                    return true;
            }
            return false;
        }
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
    private TrackInfo trackInfo;

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public final TrackInfo getTrackInfo() {
        return trackInfo;
    }

    /**
     * Called by the player with its renderers' track types and the groups of the prepared source.
     */
    public final void selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int i = 0; i < rendererTypes.length; i++)
            mapped.add(new ArrayList<TrackGroup>());
        List<TrackGroup> unassociated = new ArrayList<>();
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            // The library picks a renderer by asking each renderer's capabilities whether it
            // supports the format. This stub sends each group to the first renderer whose type
            // matches the MIME prefix of the group's first format.
            int renderer = indexOf(rendererTypes, trackTypeOf(group));
            (renderer < 0 ? unassociated : mapped.get(renderer)).add(group);
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < rendererTypes.length; i++)
            rendererTrackGroups[i] = new TrackGroupArray(mapped.get(i).toArray(new TrackGroup[0]));
        trackInfo = new TrackInfo(rendererTypes, rendererTrackGroups,
                new TrackGroupArray(unassociated.toArray(new TrackGroup[0])));
        for (EventListener listener : listeners)
            listener.onTracksChanged(trackInfo);
    }

    /**
     * The library reselects tracks when an override is set or cleared. This stub only stores the
     * override and never applies it.
     */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        overrides.put(groups, override);
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        selectionOverrides.remove(rendererIndex);
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value)
                return i;
        }
        return -1;
    }

    private static int trackTypeOf(TrackGroup group) {
        String mimeType = group.getFormat(0).sampleMimeType;
        if (mimeType.startsWith("video/"))
            return C.TRACK_TYPE_VIDEO;
        if (mimeType.startsWith("audio/"))
            return C.TRACK_TYPE_AUDIO;
        if (mimeType.startsWith("text/"))
            return C.TRACK_TYPE_TEXT;
        // Every other MIME type counts as metadata here, whereas the library gives application/
        // subtitle types the text type and unknown types an unknown type.
        return C.TRACK_TYPE_METADATA;
    }
}
