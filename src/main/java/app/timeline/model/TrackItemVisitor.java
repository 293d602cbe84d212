/*
 * Target of double dispatch: each TrackItem.accept calls the method for its own class.
 */
package app.timeline.model;

public interface TrackItemVisitor {
    void visitFloatItem(FloatItem item);
    void visitStringItem(StringItem item);
    void visitOffsetItem(OffsetItem item);
}
