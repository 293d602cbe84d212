/*
 * Binds the engine's item list to list rows, with ad rows mixed in by the base adapter. getView
 * asks getItemViewType for each position. Type 0 rows become BrowserItemView rows filled from the
 * engine at the index that getItemIndex maps the position to. Type 1 rows are built by the base
 * class, and any other type yields null.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.ads.feed.BrowserBaseAdapter;

public class BrowserAdapter extends BrowserBaseAdapter {

    private Context context;
    private BrowserEngine engine;
    private BrowserView browserView;

    public BrowserAdapter(Context context, BrowserEngine engine, List<com.google.android.gms.ads.NativeExpressAdView> adViews, BrowserView browserView_) {
        // The engine's item count is read only here, so after the engine refills its list a new
        // adapter is needed, which BrowserView.onChanged builds.
        super(context, engine.getItemCount(), adViews);

        this.context = context;
        this.engine = engine;
        this.browserView = browserView_;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int type = this.getItemViewType(i);

        if(type == 0) {

            BrowserItemView browserItemView;

            if (view == null)
                browserItemView = new BrowserItemView(context);
            else
                browserItemView = (BrowserItemView) view;

            int index = super.getItemIndex(i);

            browserItemView.setDisplayText(engine.getItemName(index));

            Integer resId = engine.getIcon(index);

            // Null means neither the item nor the engine's type table gives an icon, and -1 makes
            // the row clear its image.
            if(resId != null)
                browserItemView.setImageResource(resId);
            else
                browserItemView.setImageResource(-1);

            // Every row's load button reports to the same BrowserView, which finds the row again
            // through getPositionForView.
            browserItemView.setBtnLoadOnClickListener(browserView);

            // The button appears only while the row is both activated and loadable, as
            // BrowserItemView.setActivated decides.
            boolean loadable = engine.isLoadable(index);
            browserItemView.setLoadable(loadable);

            view = browserItemView;
        }else if(type == 1){

            view = super.buildView(i, view);

        }else
            view = null;

        return view;
    }
}
