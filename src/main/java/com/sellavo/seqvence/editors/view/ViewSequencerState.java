/*
 * Plain mutable holder for everything a sequencer renderer reads, shared by reference between the
 * view that fills it and the code that draws it.
 */
package com.sellavo.seqvence.editors.view;

import app.timeline.model.TrackModel;
import app.sequence.tool.DragState;
import app.sequence.tool.ToolState;
import app.seq.touch.TouchInfo;

class ViewSequencerState {
    TouchInfo touchInfo;
    ToolState stepToolState = new ToolState();
    DragState dragState;
    Viewport geometry;
    TrackModel cellContainer;
    boolean active;
    int scrollX = 0;
    int scrollY = 0;
    int markedColumn = -1;
    int highlightedRow;
    boolean cursorVisible = false;
    boolean loopVisible = false;
    int dragOffsetDisplayType = 0;
}
