/*
 * Label of type 2 that needs no setup in init.
 */
package app.sequence;

public class FlagLabel extends Label {

    @Override
    public void init() {

    }

    @Override
    public int getType() {
        return 2;
    }
}
