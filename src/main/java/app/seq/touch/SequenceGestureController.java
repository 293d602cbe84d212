/*
 * Gesture controller whose default mode allows pinching, so ScrollMode hands both view scrolls and
 * pinches to ZoomMode at index 2. create wires the view, viewport and listener, then builds the
 * modes and enters mode 0.
 */
package app.seq.touch;

import android.content.Context;

import com.sellavo.seqvence.editors.view.ViewSequencer;
import com.sellavo.seqvence.editors.view.Viewport;

public class SequenceGestureController extends BaseGestureController {

    public static SequenceGestureController create(Context context, ViewSequencer sequencer,
                                                   Viewport viewport, ControllerListener listener) {
        SequenceGestureController gc = new SequenceGestureController(context);
        gc.attachSequencer(sequencer);
        gc.setViewport(viewport);
        gc.setListener(listener);
        gc.initModes();
        return gc;
    }

    private SequenceGestureController(Context context) {
        super(context);
    }

    protected void initModes() {
        modes = new GestureMode[4];
        modes[0] = new ScrollMode(this, true);
        modes[1] = new SelectMode(this);
        modes[2] = new ZoomMode(this);
        modes[3] = new TapMode(this);
        switchMode(0, null);
    }
}
