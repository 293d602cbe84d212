/*
 * Filters events, copying out those on one chosen channel whose type shares a bit with the mask.
 * notifyEvents ignores its input.
 */
package app.seq.events;

import java.util.List;

import app.data.EventBase;
import app.listeners.EventListener;

public class ChannelMaskFilter implements EventListener {

    private final int mask;
    private int channel;

    public ChannelMaskFilter(int mask) {
        this.mask = mask;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public void notifyEvents(List<EventBase> events) {

    }

    @Override
    public void filterEvents(List<EventBase> pairs, List<EventBase> filtered) {

        for (int i = 0; i < pairs.size(); ++i) {
            EventBase event = pairs.get(i);

            // Example: mask 6 keeps eventType 2 or 4 but drops 8. channel stays 0 until setChannel
            // is called.
            if (event.index == channel && (event.eventType & mask) != 0) {
                filtered.add(event);
            }
        }
    }
}
