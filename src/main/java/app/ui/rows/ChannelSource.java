package app.ui.rows;

/**
 * Maps the rows of an editor grid to tracks and back: here the piano roll's 61 rows, keys 84 at
 * the top down to 24.
 */
public class ChannelSource {

    private final int first;
    private final int direction;
    private final int rows;

    public ChannelSource() {
        this(84, -1, 61);
    }

    /**
     * Row 0 shows track first; each row below is direction tracks further.
     */
    protected ChannelSource(int first, int direction, int rows) {
        this.first = first;
        this.direction = direction;
        this.rows = rows;
    }

    /**
     * -1 for a row outside the grid.
     */
    public int rowToTrack(int row) {
        return row >= 0 && row < rows ? first + direction * row : -1;
    }

    public int trackToRow(int track) {
        return (track - first) * direction;
    }

    /**
     * The track change for a move of dy rows.
     */
    public int pitchDelta(int dy) {
        return direction * dy;
    }
}
