/*
 * Selectable track item with a kind set by the caller, an order value and a label; clone returns a
 * field-by-field copy that also keeps the group and item indexes.
 */
package app.timeline.model;

public class StringItem extends TrackItem {

    public int kind;
    public int order;
    public String label;

    @Override
    public boolean isSelectable() { return true; }

    public int getKind() {
        return kind;
    }

    public StringItem() {
    }

    public StringItem(StringItem other) {
        super(other);
        this.kind = other.kind;
        this.order = other.order;
        this.label = other.label;
    }

    @Override
    public void accept(TrackItemVisitor visitor) {
        visitor.visitStringItem(this);
    }

    @Override
    public TrackItem clone() {
        return new StringItem(this);
    }
}
