/*
 * ConfigValue of type 3 that carries a raw byte array and an int index array.
 */
package app.config.value;

public class BlobValue extends ConfigValue {

    public byte[] bytes;
    public int[] indexes;

    @Override
    public int getValueType() {
        return 3;
    }
}
