package app.ui.rows;

/**
 * The song arranger's 8 rows, one per channel: ids 101 to 108.
 */
public class TrackRowMapper extends ChannelSource {
    public TrackRowMapper() {
        super(101, 1, 8);
    }
}
