/*
 * BrowserEngine variant whose subclasses give each entry an optional code. A code whose first
 * character is 'p' or 'P' replaces the icon with the pro drawable and makes the entry not
 * loadable. create checks the plain flag first, then maps type 1 to suffix codes and type 2 to
 * drums, and returns null for other types.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;

import com.sellavo.seqvence.R;

public abstract class ProBrowserEngine extends BrowserEngine {

    protected static class ItemCode {

        final char r;

        public ItemCode(char r_, char l_) {

            r = r_;
        }
    }

    public static BrowserEngine create(Context context, int engineType, boolean plain){

        if(plain)
            return new BrowserEngine(context);
        else if(engineType == 1)
            return new SuffixCodeEngine(context);
        else if(engineType == 2)
            return new ProDrumsEngine(context);
        else return null;
    }
    public ProBrowserEngine(Context context) {
        super(context);
    }

    @Override
    public Integer getIcon(int pos) {

        Integer icon = super.getIcon(pos);
        ItemCode code = itemCode(pos);

        if (code != null && (code.r == 'p' || code.r == 'P'))
            icon = new Integer(R.drawable.ic_pro_black_transparent);

        return icon;
    }

    @Override
    public boolean isLoadable(int index) {

        boolean flag = super.isLoadable(index);
        ItemCode code = itemCode(index);

        if (code != null && (code.r == 'p' || code.r == 'P'))
            flag = false;

        return flag;
    }

    /**
     * Returns null for an entry without a code, which leaves the base icon and loadable flag as
     * they are.
     */
    protected abstract ItemCode itemCode(int pos);
}
