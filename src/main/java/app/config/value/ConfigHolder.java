/*
 * Eagerly created singleton through which code stores and reads the current ConfigValue; it holds
 * null until setValue is first called.
 */
package app.config.value;

// Process-wide holder of a single shared value
public class ConfigHolder {
    private static ConfigHolder instance = new ConfigHolder();

    private ConfigValue value;

    private ConfigHolder() { }

    public static ConfigHolder getInstance() {
        return instance;
    }

    public ConfigValue getValue() {
        return value;
    }

    public void setValue(ConfigValue value) {
        this.value = value;
    }
}
