/*
 * Base for protocol events, holding a type code that each subclass constructor sets.
 */
package app.protocol.event;

public abstract class EventBase {
    public int type;

    public EventBase(int type) {
        this.type = type;
    }
}
