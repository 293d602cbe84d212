/*
 * Base for config payloads; getValueType returns a number that identifies the subclass.
 */
package app.config.value;

public abstract class ConfigValue {
    public abstract int getValueType();
}
