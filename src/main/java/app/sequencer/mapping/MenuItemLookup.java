package app.sequencer.mapping;

import com.sellavo.seqvence.R;

/**
 * The pattern entries of the step sequencer's pattern menu: item id to pattern slot.
 */
public class MenuItemLookup {

    private static final int[] ITEMS = {R.id.action_pattern_1, R.id.action_pattern_2,
            R.id.action_pattern_3, R.id.action_pattern_4, R.id.action_pattern_5,
            R.id.action_pattern_6, R.id.action_pattern_7, R.id.action_pattern_8};

    /**
     * The pattern slot of a menu item, -1 for any other item.
     */
    public int lookup(int menuId) {
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i] == menuId) {
                return i;
            }
        }
        return -1;
    }
}
