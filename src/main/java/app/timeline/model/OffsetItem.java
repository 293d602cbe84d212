/*
 * Non-selectable track item of fixed kind 1 holding a base value, an offset, a limit and the
 * offset's display text, which changes only when formatSignedText runs.
 */
package app.timeline.model;

public class OffsetItem extends TrackItem {

    public int baseValue = 0;
    public int offset = 0;
    public int limit = -1;
    public String signedText = "0";         // formatted signed string (+/-)

    /**
     * Adds a plus sign only for positive offsets: 5 becomes "+5", 0 stays "0", and -3 keeps its
     * own minus sign as "-3".
     */
    public void formatSignedText() {
        if (offset < 0) {
            signedText = String.valueOf(offset);
        } else if (offset == 0) {
            signedText = String.valueOf(offset);
        } else {
            signedText = "+" + String.valueOf(offset);
        }
    }

    @Override
    public boolean isSelectable() { return false; }

    public int getKind() {
        return 1;
    }

    public OffsetItem() {
    }

    public OffsetItem(OffsetItem other) {
        super(other);

        this.baseValue = other.baseValue;
        this.offset = other.offset;
        this.limit = other.limit;
        this.signedText = other.signedText;
    }

    @Override
    public void accept(TrackItemVisitor visitor) {
        visitor.visitOffsetItem(this);
    }

    @Override
    public TrackItem clone() {
        return new OffsetItem(this);
    }
}
