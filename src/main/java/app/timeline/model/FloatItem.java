/*
 * Selectable track item holding a float and an int, where the int also serves as its kind; clone
 * goes through the copy constructor, so the copy keeps the group and item indexes.
 */
package app.timeline.model;

public class FloatItem extends TrackItem {

    public float floatValue = 0;
    public int intValue = 0;

    public FloatItem() {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public int getKind() {
        return intValue;
    }

    @Override
    public void accept(TrackItemVisitor visitor) {
        visitor.visitFloatItem(this);
    }

    @Override
    public TrackItem clone() {
        return new FloatItem(this);
    }

    public FloatItem(FloatItem other) {
        super(other);
        floatValue = other.floatValue;
        intValue = other.intValue;
    }
}
