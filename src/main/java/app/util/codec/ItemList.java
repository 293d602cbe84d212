/*
 * Pairs a public list with a count field that starts at 0 and is not tied to the list's size.
 */
package app.util.codec;

import java.util.List;

public class ItemList<T> {
    public List<T> items;
    public int count = 0;
}
