/*
 * Builds the row list for a ListView that mixes user rows with native express ad rows spliced in
 * between, and renders the ad rows. The constructor empties the ad list when the useNativeAds
 * resource flag is false, then populate lays out users in order and inserts ads at spaced indices.
 * buildView hosts an ad in a reusable FrameLayout, getView is left to subclasses, and getItemIndex
 * maps a list position back to the user's index.
 */
package app.ads.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import app.util.codec.Preconditions;
import com.sellavo.seqvence.R;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public abstract class BrowserBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<Row> rows = new ArrayList<>();

    /**
     * Type 0 is a user row whose position is the user's index and whose ad is null; type 1 is an
     * ad row with position -1.
     */
    private static class Row {
        final NativeExpressAdView ad;
        final int position;
        final int type;

        Row(int type, NativeExpressAdView ad, int position) {
            this.type = type;
            this.ad = ad;
            this.position = position;
        }
    }

    public BrowserBaseAdapter(Context context, int usersCount, List<NativeExpressAdView> ads) {
        this.context = context;
        if (!context.getResources().getBoolean(R.bool.useNativeAds)) {
            // This clears the caller's own list, so the caller sees it empty as well.
            ads.clear();
        }
        populate(usersCount, ads);
    }

    private void populate(int usersCount, List<NativeExpressAdView> ads) {
        int i;
        for (i = 0; i < usersCount; i++) {
            this.rows.add(new Row(0, null, i));
        }
        int adsSize = ads.size();
        if (usersCount > 5 && adsSize > 0) {
            // first ad row lands at a time-based offset, then one every interval rows
            int interval = Math.max(17, (int) (((float) usersCount) / (adsSize)));
            int len = Math.min(15, usersCount) - 5;
            // len is min(15, users) minus 5, so the first ad lands at an index from 5 to 14. With
            // 100 users, a start of 9 puts the ads at rows 9 and 59, and the loop stops when the
            // ads run out or the index passes the growing row list.
            i = 5 + ((int) (System.currentTimeMillis() % len));
            int adId = 0;
            while (adId < ads.size() && i < this.rows.size()) {
                this.rows.add(i, new Row(1, ads.get(adId), -1));
                i += interval;
                adId++;
            }
        }
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1, inside the two types of getViewTypeCount, so ListView only hands back a
        // convertView made for the same type.
        return this.rows.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only ad rows get a view. Any other row type returns null, since Preconditions does nothing.
     */
    protected View buildView(int position, View convertView) {
        View view = null;
        int cellType = getItemViewType(position);
        Preconditions.check(cellType == 1);
        if (cellType == 1) {
            FrameLayout layout;
            if (convertView == null) {
                layout = new FrameLayout(this.context);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                layout = (FrameLayout) convertView;
            }
            // A recycled frame still holds the ad it showed last.
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
            Row r = this.rows.get(position);
            if (r.type == 1) {
                ViewGroup ad = r.ad;
                // A view may have only one parent, so the ad is detached from any frame it sat in
                // before.
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                layout.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                view = layout;
            } else {
                Preconditions.check(false);
                view = layout;
            }
        }
        return view;
    }

    public int getItemIndex(int position) {
        // Gives -1 for an input of -1 and for ad rows.
        if (position != -1) {
            Row r = this.rows.get(position);
            if (r.type == 0) {
                return r.position;
            }
        }
        return -1;
    }
}
