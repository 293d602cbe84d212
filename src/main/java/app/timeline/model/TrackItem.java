/*
 * Base timeline item. groupIndex and itemIndex stay -1 until TrackModel.putItem places the item,
 * and subclasses supply the kind, visitor dispatch and clone.
 */
package app.timeline.model;

public abstract class TrackItem {
    public int groupIndex = -1;
    public int itemIndex = -1;

    public abstract boolean isSelectable();

    public abstract int getKind();

    public abstract void accept(TrackItemVisitor visitor);

    public TrackItem() {
    }

    public abstract TrackItem clone();

    public TrackItem(TrackItem other) {
        this.groupIndex = other.groupIndex;
        this.itemIndex = other.itemIndex;
    }
}
