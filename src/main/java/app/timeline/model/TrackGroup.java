/*
 * Sparse map from item index to TrackItem, with starting room for 8 entries.
 */
package app.timeline.model;

import android.util.SparseArray;

public class TrackGroup {
    public SparseArray<TrackItem> items;

    public TrackGroup() {
        items = new SparseArray<>(8);
    }
}
