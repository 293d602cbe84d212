/*
 * Holds the entries for one location and refills them on navigation, calling a single
 * ChangeListener after each refill. refresh picks one of three cases from currentPath: the
 * NIL_PATH marker shows the configured root items, a path starting with ASSETS_PATH is listed
 * through the AssetManager, and any other path is listed from the file system. Asset and file
 * listings put an up entry of type 3 first, while types 2, 3 and 4 count as navigable and type 1
 * as loadable. Root items must be set before refresh, since fillRoot and isRootPath read them.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.codec.Preconditions;

public class BrowserEngine {

    public interface ChangeListener{

        void onChanged();
    }

    private static final String NIL_PATH = FileUtils.NIL_PATH;
    private static final String ASSETS_PATH = FileUtils.ASSETS_PATH;

    private String currentPath;
    /**
     * Depth limit for asset listings: entries in folders fewer than this many slashes below
     * assetRoot are listed as folders, and deeper ones as files.
     */
    private int listPosition;

    protected List<BrowserItem> items =
            new ArrayList<>(100);

    private ChangeListener listener;

    private String assetRoot;
    private Context context;

    /**
     * An empty list accepts every file name, see acceptsFile.
     */
    private List<String> extensions = new ArrayList<>();

    private List<BrowserItem> rootItems;

    /**
     * Maps an item type to a drawable id, used by getIcon when the item has no image of its own.
     */
    private SparseArray<Integer> iconsByType;

    protected BrowserEngine(Context context_) {

        currentPath = NIL_PATH;
        context = context_;
    }

    public void setRootItems(List<BrowserItem> browserItems) {
        rootItems = browserItems;
    }

    public void setAssetRoot(String path){

        assetRoot = path;
    }

    public void setExtensions(List<String> extensions_){

        extensions.clear();
        extensions.addAll(extensions_);
    }

    public void setIconsByType(SparseArray<Integer> iconsByType_){

        iconsByType = iconsByType_;
    }

    public void setListener(ChangeListener listener_) {
        listener = listener_;
    }

    /**
     * Moves to the path held by the listing's type-3 entry; when the listing has no such entry,
     * nothing happens.
     */
    public void goUp() {

        BrowserItem browserItem = null;
        // search for up item
        for (BrowserItem b : items) {

            if (b.getType() == 3) {
                browserItem = b;
                break;
            }
        }

        if (browserItem != null) {
            currentPath = browserItem.getPath();
            refresh();
        }
    }

    public void goHome() {
        if (currentPath != NIL_PATH) {
            currentPath = NIL_PATH;
            refresh();
        }
    }

    public void setListPosition(int pos) {
        listPosition = pos;
    }

    public void setCurrentPath(String currentPath_) {
        currentPath = currentPath_;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getItemCount() {
        return items.size();
    }

    public BrowserItem getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Returns -1 at home, 2 under the assets prefix and 1 otherwise, the same kind numbers that
     * FileUtils.addPrefix turns into "as" and "fi".
     */
    public int getLocationKind() {

        final int FILE_KIND = 1;
        final int ASSET_KIND = 2;

        if(currentPath.equals(NIL_PATH))
            return -1;
        else
        if(currentPath.indexOf(ASSETS_PATH) == 0)
            return ASSET_KIND;
        else return FILE_KIND;
    }

    public boolean isNavigable(int index) {

        BrowserItem item = items.get(index);
        boolean navigable = item.getType() == 2 || item.getType() == 3 || item.getType() == 4;

        return navigable;
    }

    public boolean isLoadable(int index) {
        BrowserItem item = items.get(index);
        return item.getType() == 1;
    }

    /**
     * For loadable entries, strips the extension and also a four-character group that starts with
     * '(' right before the dot. Example: "Beat(P1).mid" has its dot at 8 and '(' at 4, so the
     * title is "Beat"; for "Song.mid" the dot is at 4, not above 5, so only ".mid" goes.
     */
    public String getItemTitle(int index) {
        BrowserItem item = items.get(index);
        String title;
        if (item != null) {
            title = item.getName();

            if (item.getType() == 1) {
                int pp = title.lastIndexOf('.');

                if (pp > 5 && title.charAt(pp - 4) == '(')
                    title = title.substring(0, pp - 4);
                else if (pp >= 0)
                    title = title.substring(0, pp);
            }

        } else
            title = null;

        return title.trim();

    }

    /**
     * The item's own image wins; otherwise the type table is used, and null is returned when
     * neither gives an id.
     */
    public Integer getIcon(int pos) {
        Integer res = null;
        BrowserItem item = items.get(pos);
        if (item != null) {

            if(item.getImageRes() != -1)
                return item.getImageRes();
            else if(iconsByType != null)
                res = iconsByType.get(item.getType());
        }
        return res;
    }

    public String getItemName(int pos){

        BrowserItem item = items.get(pos);
        return item.getName();
    }

    /**
     * Counts the slashes in path after the base prefix, and Preconditions.check demands that path
     * start with base. Example: base "a/b" and path "a/b/c/d" leave "/c/d", giving 2.
     */
    private static int depthOf(String base, String path){

        int ii = path.indexOf(base);

        Preconditions.check(ii==0);

        int count = 0;
        for(int i = base.length();i < path.length();++i)
            if(path.charAt(i) == '/')
                count++;

        return count;
    }

    /**
     * Only navigable types change the path, but the listing is refreshed and the listener called
     * in every case.
     */
    public void openItem(int pos)
    {
        BrowserItem item = items.get(pos);
        if (item.getType() == 2 || item.getType() == 3 || item.getType() == 4)
            currentPath = item.getPath();

        refresh();
    }

    private void fillRoot() {

        items.clear();
        items.addAll(rootItems);

        if (listener != null) listener.onChanged();
    }

    /**
     * Without an asset root nothing changes. If listing the folder throws IOException, the old
     * items stay and the listener is not called.
     */
    private void fillFromAssets(String assetPath) {

        if(assetRoot == null)
            return;

        try {

            int levelDepth = depthOf(assetRoot, assetPath);

            AssetManager assetManager = context.getAssets();
            String [] files = assetManager.list(assetPath);

            items.clear();

            String path;
            for (int i = 0; i < files.length; i++) {

                // Above the depth limit every entry is a folder and is not filtered; at or below
                // it, only accepted names are kept, as loadable files. Example with limit 1: at
                // assetRoot the depth is 0, so entries are folders; one folder down the depth is
                // 1, so entries are files.
                if(levelDepth >=0 && levelDepth < listPosition){
                    path = assetPath + '/' + files[i];
                    items.add(new BrowserItem(files[i], path, 2));
                }else if (acceptsFile(files[i])) {

                    path = assetPath + '/' + files[i];
                    items.add(new BrowserItem(files[i], path, 1));
                }
            }

            // When assetPath is one of the root items, the up entry leads home; otherwise it leads
            // to the text before the last slash.
            if(isRootPath(assetPath))
                items.add(0,new BrowserItem("[..]", NIL_PATH, 3));
            else {
                String parentPath = parentPath(assetPath);
                items.add(0, new BrowserItem("[..]", parentPath, 3));
            }

            if (listener != null) listener.onChanged();

        }catch(IOException ex){

            Log.e("BrowserEngine1", "fillFiles: " + ex.getMessage());
        }
    }

    /**
     * Path must contain a '/', else lastIndexOf gives -1 and substring throws.
     */
    private static String parentPath(String path){

        return path.substring(0, path.lastIndexOf('/'));
    }

    private boolean isRootPath(String path){

        boolean result = false;

        for( BrowserItem browserItem : rootItems)
            if(browserItem.getPath().equals(path))
                result = true;

        return result;
    }

    public void refresh() {

        if (currentPath.equals(NIL_PATH))
            fillRoot();
        else if(currentPath.indexOf(ASSETS_PATH) == 0)
            fillFromAssets(currentPath);
        else
            fillFromFiles(currentPath);
    }

    /**
     * Returns the text after the last dot, or empty when there is no dot or the dot comes first,
     * so ".mid" has no extension.
     */
    public static String getExtension(String fname){

        String extension = "";
        int ii = fname.lastIndexOf('.');
        if(ii > 0)
            extension = fname.substring(ii+1);

        return extension;
    }

    static boolean hasExtension(String fname, String extension) {
        return getExtension(fname).equalsIgnoreCase(extension);
    }

    public boolean acceptsFile(String fname) {

        // Matching ignores case, and the first matching extension ends the search.
        boolean ok =  extensions.isEmpty();
        if(!ok)
            for(int i = 0;i < extensions.size();++i)
                if(hasExtension(fname, extensions.get(i))){
                    ok = true;
                    break;
                }


        return ok;
    }

    /**
     * Folders and accepted files are sorted separately by name ignoring case; folders come first,
     * then files, then the up entry is put at the top.
     */
    private void fillFromFiles(String path) {

        File f = new File(path);
        File[] files = f.listFiles();
        items.clear();

        List<BrowserItem> fileItems =
                new ArrayList<>(100);

        try {
            // When path is not a readable directory, listFiles returns null, the loop's exception
            // is caught, and the listing holds only the up entry.
            for (File file : files) {
                if (file.isDirectory())
                    items.add(new BrowserItem(file.getName(), file.getAbsolutePath(), 2));
                else if (acceptsFile(file.getName())) {
                    fileItems.add(new BrowserItem(file.getName(), file.getAbsolutePath(), 1));
                }
            }
        }catch (Exception ex){}

        java.util.Collections.sort(items);
        java.util.Collections.sort(fileItems);
        items.addAll(fileItems);

        if(isRootPath(path))
            items.add(0,new BrowserItem("[..]", NIL_PATH, 3));
        else
            items.add(0,new BrowserItem("[..]", f.getParent(), 3));

        if (listener != null) listener.onChanged();
    }
}
