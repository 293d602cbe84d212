/*
 * ConfigValue of type 1 that carries a list of EventBase items.
 */
package app.config.value;

import app.data.EventBase;

import java.util.List;

public class ItemListValue extends ConfigValue {

    public List<EventBase> items;

    @Override
    public int getValueType() {
        return 1;
    }
}
