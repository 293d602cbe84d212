/*
 * Gives code 'P' to loadable entries whose path contains "Drums1", so ProBrowserEngine locks them.
 * Any item named exactly "Drums1" gets " (available in pro)" added to its displayed name.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;

public class ProDrumsEngine extends ProBrowserEngine {


    public ProDrumsEngine(Context context) {
        super(context);
    }

    @Override
    public String getItemName(int pos) {
        String prefix = "";
        String name = super.getItemName(pos);
        if(name.equals("Drums1"))
            prefix = " (available in pro)";

        return name + prefix;
    }

    @Override
    protected ItemCode itemCode(int index) {
        ItemCode result = null;

        BrowserItem item = items.get(index);

        if (item != null && (item.getType() == 1)) {

            String path = item.getPath();

            if(path.contains("Drums1"))
                result = new ItemCode('P', '1');
        }

        return result;
    }
}
