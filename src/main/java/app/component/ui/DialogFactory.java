package app.component.ui;

import app.observer.Observable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Which editor view (1 to 5, -1 for none) the main screen shows, and the state each editor view
 * opens with. Event 1 tells listeners to show the current view.
 */
public class DialogFactory extends Observable {

    private int currentView;
    private NoteEditParams stepParams;
    private ChannelSubset keysParams;
    private DialogSpec mixerParams;

    public DialogFactory() {
        setTag("Navigation");
        reset();
    }

    public void reset() {
        currentView = -1;
        stepParams = new NoteEditParams();
        keysParams = new ChannelSubset();
        mixerParams = new DialogSpec();
    }

    public int getCurrentView() {
        return currentView;
    }

    public void setCurrentView(int view) {
        currentView = view;
    }

    public boolean hasCurrentView() {
        return currentView != -1;
    }

    /**
     * The state of editor view 3, 4 or 5; null for any other view.
     */
    public Object getParams(int view) {
        switch (view) {
            case 3: return stepParams;
            case 4: return keysParams;
            case 5: return mixerParams;
            default: return null;
        }
    }

    /**
     * Little-endian: current view, then each view's fields in declaration order.
     */
    public byte[] saveState() {
        ByteBuffer buf = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(currentView);
        buf.putInt(stepParams.labelId).putInt(stepParams.instrumentId).putInt(stepParams.patternId);
        buf.putInt(keysParams.channel).putInt(keysParams.instrumentId).putInt(keysParams.patternId);
        buf.putInt(mixerParams.channelIndex);
        return buf.array();
    }

    /**
     * An empty buffer keeps the current state.
     */
    public void restoreState(ByteBuffer buf) {
        if (buf.remaining() < 32) {
            return;
        }
        currentView = buf.getInt();
        stepParams.labelId = buf.getInt();
        stepParams.instrumentId = buf.getInt();
        stepParams.patternId = buf.getInt();
        keysParams.channel = buf.getInt();
        keysParams.instrumentId = buf.getInt();
        keysParams.patternId = buf.getInt();
        mixerParams.channelIndex = buf.getInt();
    }
}
