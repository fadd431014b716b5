/*
 * Builds a single-choice AlertDialog over every track of one renderer's track groups and turns the
 * pick into a selector override. The items start with Default and then list one label per track,
 * group by group. A parallel list keeps each item's group and track index, with null standing for
 * Default. The item checked when the dialog opens comes from the selector's existing override. A
 * click either clears the renderer's overrides or sets an override for the picked group and track,
 * built with the stored factory, and then dismisses the dialog.
 */
package com.jalroza.dragon104;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that picks one track of a renderer, or "Default" to clear that renderer's override.
 */
public class TrackSelectionHelper {

    private final MappingTrackSelector selector;
    private final TrackSelection.Factory trackSelectionFactory;

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory trackSelectionFactory) {
        this.selector = selector;
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public void show(Activity activity, CharSequence title, MappingTrackSelector.TrackInfo trackInfo,
                     final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // This is null when no override is set for this renderer and these groups, which leaves
        // Default checked.
        MappingTrackSelector.SelectionOverride override = selector.getSelectionOverride(rendererIndex, trackGroups);
        // Each entry after "Default" holds its group index and track index.
        final List<int[]> tracks = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        labels.add("Default");
        tracks.add(null);
        // Item 0 is Default, so it stays checked unless a track matches the override.
        int checked = 0;
        for (int group = 0; group < trackGroups.length; group++) {
            for (int track = 0; track < trackGroups.get(group).length; track++) {
                // Only the override's first track is compared. Example: with groups [v1, v2] and
                // an override on group 0 track 1, checked becomes 2, because item 0 is Default.
                if (override != null && override.groupIndex == group && override.tracks[0] == track)
                    checked = tracks.size();
                Format format = trackGroups.get(group).getFormat(track);
                // The label is the format id followed by the sample mime type, for example "v1
                // (video/avc)".
                labels.add(format.id + " (" + format.sampleMimeType + ")");
                tracks.add(new int[]{group, track});
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new CharSequence[labels.size()]), checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the clicked item's position, the same index in both
                                // labels and tracks.
                                int[] track = tracks.get(which);
                                if (track == null)
                                    selector.clearSelectionOverrides(rendererIndex);
                                else
                                    selector.setSelectionOverride(rendererIndex, trackGroups,
                                            new MappingTrackSelector.SelectionOverride(trackSelectionFactory,
                                                    track[0], track[1]));
                                dialog.dismiss();
                            }
                        })
                .show();
    }
}
