/*
 * ConfigValue of type 2 that carries a list of EventBase groups.
 */
package app.config.value;

import app.data.EventBase;

import java.util.List;

public class GroupListValue extends ConfigValue {

    public List<EventBase> groups;

    @Override
    public int getValueType() {
        return 2;
    }
}
