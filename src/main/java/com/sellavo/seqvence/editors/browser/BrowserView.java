/*
 * Shows the engine's listing in a ListView with a location label and up and home buttons, and
 * passes user actions to a BrowserListener. setEngine must be called before use, since it
 * registers this view as the engine's change listener, and clicks and state handling call the
 * engine. Each refill comes back through onChanged, which relabels the location and builds a new
 * adapter that mixes in ad views from BrowserLoader. The location survives in two ways: saveState
 * and restoreState through SharedPreferences, and the Bundle from onSaveInstanceState.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellavo.seqvence.R;

import java.util.HashMap;
import java.util.Map;

import app.ads.feed.BrowserLoader;
import app.util.codec.Preconditions;

public class BrowserView extends FrameLayout
        implements AdapterView.OnItemClickListener, BrowserEngine.ChangeListener
        , View.OnClickListener, BrowserLoader.LoadListener {

    public interface BrowserListener {

        void onLoad(int pos);
        void onNavigate();
        void onItemSelected();
    }

    private ListView listView;

    private BrowserEngine engine;

    private TextView locationText;
    private BrowserLoader adHelper;

    BrowserAdapter adapter;

    private int listPosition = 0;

    Map<String, Parcelable> savedStates = new HashMap<>();

    private BrowserListener listener;

    public BrowserView(Context context) {
        super(context);
        setUp(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private void setUp(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_browser, this);

        locationText = (TextView) findViewById(R.id.textCurrentLocation);

        listView = (ListView) findViewById(R.id.listBrowser);
        // Single choice lets one row be checked; getCheckedItemPos reports it, and its activation
        // shows that row's load button.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        final String testId = context.getResources().getString(R.string.native_ad_small_unit_test_id);

        adHelper = new BrowserLoader(80, testId, listView, context, this);

        adHelper.loadAds(7);

        View btnUp = findViewById(R.id.btnUp);

        // Both buttons are optional in the layout, and a missing one is skipped.
        if(btnUp != null)
          btnUp.setOnClickListener(this);

        View btn_home = findViewById(R.id.btnHome);
        if(btn_home != null)
            btn_home.setOnClickListener(this);
    }

    /**
     * Stores the path and the first visible row under the keys restoreState reads; commit writes
     * before returning.
     */
    public void saveState(final SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();

        String path = engine.getCurrentPath();

        editor.putString("engine_location", path);
        editor.putInt("listPosition",listView.getFirstVisiblePosition());

        editor.commit();
    }

    public int getCheckedItemPos(){

        return listView.getCheckedItemPosition();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnHome){

            engine.goHome();
        }else if(view.getId() == R.id.btnUp){

            engine.goUp();
        }else if(view.getId() == R.id.btnLoad){

            // Load buttons share this listener, so the row comes from the button's place in the
            // list; onLoad gets that list position, not the engine index.
            int pos = listView.getPositionForView(view);

            if (pos != AdapterView.INVALID_POSITION && listener != null) {
                listener.onLoad(pos);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if(adapterView == listView) {

            // -1 marks a row with no engine item, which is ignored.
            int pos = adapter.getItemIndex(i);

            if (pos != -1) {

                // A navigable entry refills the listing before onItemSelected fires.
                if(engine.isNavigable(pos))
                    engine.openItem(pos);

                if (listener != null)
                    listener.onItemSelected();
            }
        }
    }

    /**
     * Completion callback from BrowserLoader, passed on as onNavigate.
     */
    @Override
    public void onFinished() {
        if(listener != null) listener.onNavigate();
    }

    /**
     * A missing saved location keeps the engine's current path, and refresh runs either way; a
     * saved first row other than 0 is scrolled to and selected.
     */
    public void restoreState(SharedPreferences settings){

        String location = settings.getString("engine_location", null);
        if (location != null) {
            engine.setCurrentPath(location);
        }

        engine.refresh();

        listPosition = settings.getInt("listPosition",0);

        if(listPosition != 0) {
            listView.smoothScrollToPositionFromTop(listPosition,0,0);
            listView.setSelection(listPosition);
        }
    }

    /**
     * Home shows as "Home", and the assets prefix is shown as "Assets".
     */
    @Override
    public void onChanged() {

        String location = engine.getCurrentPath();

        if(location.equals(FileUtils.NIL_PATH))
            location = "Home";
        else if(location.contains(FileUtils.ASSETS_PATH))
            location = location.replace(FileUtils.ASSETS_PATH, "Assets");

        locationText.setText(location);

        adapter = new BrowserAdapter(getContext(), engine, adHelper.getAds(), this);
        listView.setAdapter(adapter);

        adHelper.scheduleLayout();

        // savedStates is keyed by the display label. A stored list state restores the scroll, and
        // choices are cleared so no row stays checked after navigation.
        Parcelable listState = savedStates.get(location);

        if(listState != null) {
            listView.onRestoreInstanceState(listState);
            listView.clearChoices();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Any state that is not a Bundle goes straight to the superclass.
        if (!(state instanceof Bundle)) { // implicit null check
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;

        super.onRestoreInstanceState(bundle.getParcelable("super_state"));

        String  engine_location = bundle.getString("engine_location");

        // Restores the saved path and refills the listing; the engine must already be set.
        engine.setCurrentPath(engine_location);
        engine.refresh();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle out = new Bundle();

        out.putParcelable("super_state", super.onSaveInstanceState());

        out.putString("engine_location", engine.getCurrentPath());

        return out;
    }

    public void setEngine(BrowserEngine browserEngine){

        engine = browserEngine;
        engine.setListener(this);
    }

    public void setListener(BrowserListener listener) {

        this.listener = listener;
    }

    /**
     * Kind comes from the current location. A selected row must hold a loadable file, which
     * Preconditions.check enforces, and no selection gives an empty path; label keeps its empty
     * reset value.
     */
    public ItemState describeItem(int posView){

        ItemState itemState = new ItemState();

        int pos = adapter.getItemIndex(posView);

        itemState.kind = engine.getLocationKind();

        if(-1 != pos) {

            BrowserItem browserItem = engine.getItem(pos);

            Preconditions.check(browserItem.getType() == 1/* RIS_FILE*/);

            itemState.selected = true;
            itemState.path = browserItem.getPath();
        }else {

            itemState.selected = false;
            itemState.path = "";
        }

        return itemState;
    }





}
