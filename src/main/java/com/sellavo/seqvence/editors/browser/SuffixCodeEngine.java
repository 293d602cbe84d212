/*
 * Reads the code from the four-character group before a loadable file's extension, the same
 * pattern getItemTitle strips. Example: "Beat(P1).mid" gives 'P', so the entry is locked.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;

public class SuffixCodeEngine extends ProBrowserEngine {


    public SuffixCodeEngine(Context context) {
        super(context);
    }

    @Override
    protected ItemCode itemCode(int index) {

        ItemCode result = null;

        BrowserItem item = items.get(index);

        if (item != null && (item.getType() == 1)) {

            String title = item.getName();
            int pp = title.lastIndexOf('.');

            // pp above 5 keeps pp - 4 at index 2 or more, so all three character reads stay inside
            // the name.
            if (pp > 5 && title.charAt(pp - 4) == '(') {
                char r = title.charAt(pp - 3);
                char l = title.charAt(pp - 2);

                result = new ItemCode(r, l);
            }

        }

        return result != null ? result : null;
    }
}
