/*
 * Shows one list row per row of an adapter that puts browser entries and ad rows side by side in a
 * single list. Type 0 rows come from the BrowserEngine and type 1 rows are built by the base
 * adapter. The row count is fixed when the adapter is built, so a fresh adapter is needed each
 * time the engine's listing changes. Every row's load button shares one click listener, which
 * finds its row again from the button's view.
 */
package app.midi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ads.feed.BrowserBaseAdapter;

import com.sellavo.seqvence.editors.browser.BrowserEngine;
import com.sellavo.seqvence.editors.browser.BrowserItemView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class BrowserAdapter extends BrowserBaseAdapter {
    /**
     * Read at each getView call, so rows always show the engine's current listing.
     */
    private BrowserEngine browser;
    /**
     * Set on each row's load button. Usually the owning fragment, which looks up the row with
     * ListView.getPositionForView.
     */
    View.OnClickListener clickListener;

    public BrowserAdapter(Context context, BrowserEngine browser,
                          List<NativeExpressAdView> adList, View.OnClickListener clickListener) {
        // The item count is taken once here, which is why the fragment builds a new adapter on
        // each change.
        super(context, browser.getItemCount(), adList);
        this.clickListener = clickListener;
        this.browser = browser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View result = null;
        if (type == 0) {
            BrowserItemView view;
            // Recycled rows are cast back to BrowserItemView, which holds only because ad rows
            // have their own view type.
            if(convertView == null) {
                result = view = new BrowserItemView(context);
            } else {
                result = view = (BrowserItemView) convertView;
            }

            // Maps the list position past any ad rows to the engine's own index.
            int index = getItemIndex(position);
            view.setDisplayText(browser.getItemTitle(index));
            Integer icon = browser.getIcon(index);
            if(icon != null) {
                view.setImageResource(icon);
            } else {
                // When the engine has no icon for the item, -1 is passed in place of a resource
                // id.
                view.setImageResource(-1);
            }

            view.setLoadable(browser.isLoadable(index));
            view.setBtnLoadOnClickListener(clickListener);
        } else  if (type == 1) {
            result = super.buildView(position, convertView);
        }
        return result;
    }
}
