/*
 * Immutable entry of a listing: display name, path, numeric type and an optional drawable id,
 * where -1 means none. Items order by name ignoring case, which fillFromFiles uses to sort.
 */
package com.sellavo.seqvence.editors.browser;

public class BrowserItem implements Comparable<BrowserItem>{

    private final String name;
    private final String path;
    private final int type;
    private final int imageRes;

    public BrowserItem(String n, String p, int t)
    {
        name = n;
        path = p;
        type = t;
        imageRes = -1;
    }

    public BrowserItem(String n, String p, int t, int resId)
    {
        name = n;
        path = p;
        type = t;
        imageRes = resId;
    }

    public String getName()
    {
        return name;
    }
    public String getPath()
    {
        return path;
    }

    public int getType()
    {
        return type;
    }

    /**
     * This item's null name throws IllegalArgumentException; the other item's name must not be
     * null.
     */
    @Override
    public int compareTo(BrowserItem o) {

        if(this.name != null)
            return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }

    public int getImageRes() {
        return imageRes;
    }
}
