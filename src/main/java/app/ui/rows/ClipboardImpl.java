package app.ui.rows;

/**
 * The song arranger's 8 rows, one per channel: ids 101 to 108.
 */
public class ClipboardImpl extends ChannelSource {
    public ClipboardImpl() {
        super(101, 1, 8);
    }
}
