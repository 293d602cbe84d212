/*
 * Holder for one gesture's state: positions in view pixels and data units, the pressed item and
 * its hit flags, the selection, the visible rect and the active mode. The controller's package
 * writes the fields directly and others use the getters, which return the live rect and list, not
 * copies.
 */
package app.seq.touch;

import android.graphics.Rect;

import app.timeline.model.TrackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the current touch, shared with the sequencer through setTouchInfo.
 */
public class TouchInfo {
    /**
     * Bits ORed into flags by the controller's hit tests; several can be set for one touch, e.g.
     * FLAG_NOTE_PRESSED with FLAG_NOTE_LEFT_SIDE_PRESSED gives 3.
     */
    public static final int FLAG_NOTE_LEFT_SIDE_PRESSED = 1;
    public static final int FLAG_NOTE_PRESSED = 1 << 1;
    public static final int FLAG_NOTE_RIGHT_SIDE_PRESSED = 1 << 2;
    public static final int FLAG_VISIBLE_TOP_LEFT = 1 << 3;
    public static final int FLAG_VISIBLE_BOTTOM_RIGHT = 1 << 4;

    /**
     * downX/downY are in data units and touchX/touchY in view pixels.
     */
    float downX, downY;
    float touchX, touchY;
    /**
     * Data-unit distance from the down position to the latest pointer position.
     */
    float deltaX, deltaY;
    float offsetX, offsetY; //touch offset from applied move drag
    Rect visibleRect;
    TrackItem pressedNote;
    List<TrackItem> notes = new ArrayList<TrackItem>();
    List<TrackItem> selectedNotes = new ArrayList<TrackItem>();
    int flags = 0;
    int rowIndex, stepIndex; //data position of the last down
    int activeMode;

    public TouchInfo() {
        downX = downY = touchX = touchY = 0;
    }


    public void clearSelectedNotes() {
        selectedNotes.clear();
    }

    public Rect getVisibleRect() {
        return visibleRect;
    }

    public TrackItem getTouchedNote() {
        return pressedNote;
    }

    public int getActiveMode() {
        return activeMode;
    }

    public int getStep() {
        return stepIndex;
    }

    public int getRow() {
        return rowIndex;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public int getFlags() {
        return flags;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public List<TrackItem> getSelectedNotes() {
        return selectedNotes;
    }

    /**
     * The data-space down position is truncated toward zero, so x -0.5 is tested as 0;
     * Rect.contains includes the left and top edges but not the right and bottom.
     */
    public boolean isInsideVisibleRect() {
        return visibleRect != null &&
                visibleRect.contains((int)downX, (int)downY);
    }

    public void setVisibleRect(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    public void removeNote(TrackItem note) {
        notes.remove(note);
    }

    public void setTouchedNote(TrackItem note) {
        this.pressedNote = note;
    }

    public void removeSelectedNote(TrackItem note) {
        selectedNotes.remove(note);
    }
}
