/*
 * Label of type 0 whose init does nothing.
 */
package app.sequence;

public class PlainLabel extends Label {

    @Override
    public void init() {

    }

    @Override
    public int getType() {
        return 0;
    }
}
