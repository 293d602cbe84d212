package app.ui.rows;

/**
 * The drum grid's 12 rows, one per voice: keys 36 to 47.
 */
public class DefaultNoteRowMapper extends ChannelSource {
    public DefaultNoteRowMapper() {
        super(36, 1, 12);
    }
}
