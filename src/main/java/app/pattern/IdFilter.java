/*
 * Drops notes carrying the target index whose toggle cell is inactive; all other notes pass.
 */
package app.pattern;

import app.data.NoteEvent;

public class IdFilter extends FilterBase {

    private int targetId;

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    protected boolean accepts(NoteEvent event) {
        boolean accepted = true;

        if (event.index == targetId) {
            // Track 36 maps to cell 0, track 38 to cell 2.
            int index = event.track - 36;
            accepted = getToggles().isOn(index);
        }

        return accepted;
    }

}
