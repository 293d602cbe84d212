/*
 * Pairs a list of event keys with an output list. The constructor keeps both lists by reference.
 */
package app.seq.events;

import java.util.List;

import app.data.EventBase;

public class EventRemovalRequest {
    public final List<EventListUtils.EventKey> keys;

    public final List<EventBase> output;

    public EventRemovalRequest(List<EventListUtils.EventKey> keys, List<EventBase> output) {
        this.keys = keys;
        this.output = output;
    }
}
