/*
 * Keeps a fixed number of track groups, each a sparse map from item index to item, which callers
 * fill, query and clear by group and item index. putItem writes both indexes into the item before
 * storing it. collectItems flattens the groups into one list, group by group and in ascending item
 * index within each group.
 */
package app.timeline.model;

import app.observer.Observable;

import java.util.ArrayList;
import java.util.List;

public class TrackModel extends Observable {

    public List<TrackGroup> groups;

    public TrackModel(int groupCount) {
        super.setId(1234);
        groups = new ArrayList<>(groupCount);
        for (int i = 0; i < groupCount; ++i) {
            TrackGroup group = new TrackGroup();
            groups.add(group);
        }
    }

    public TrackItem getItem(int groupIndex, int itemIndex) {
        TrackGroup trackGroup = groups.get(groupIndex);
        TrackItem trackItem = trackGroup.items.get(itemIndex);
        return trackItem;
    }

    /**
     * An empty slot returns null and changes nothing; a removed item keeps its stored indexes.
     */
    public TrackItem removeItem(int groupIndex, int itemIndex) {
        TrackGroup trackGroup = groups.get(groupIndex);
        TrackItem trackItem = trackGroup.items.get(itemIndex);
        trackGroup.items.remove(itemIndex);
        return trackItem;
    }

    public void clearItems() {
        for (int i = 0; i < groups.size(); ++i) {
            TrackGroup trackGroup = groups.get(i);
            trackGroup.items.clear();
        }
    }

    public int getGroupCount() {
        return groups.size();
    }

    public void putItem(int groupIndex, int itemIndex, TrackItem item) {
        item.groupIndex = groupIndex;
        item.itemIndex = itemIndex;
        TrackGroup trackGroup = groups.get(groupIndex);
        // SparseArray.append is fastest when itemIndex is above every key already in the group;
        // otherwise it acts as a normal put, so an item already in that slot is replaced.
        trackGroup.items.append(itemIndex, item);
    }

    public void collectItems(List<TrackItem> itemList) {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; ++i) {
            TrackGroup group = groups.get(i);
            int count = group.items.size();
            if (count > 0) {
                for (int j = 0; j < count; ++j) {
                    TrackItem item = group.items.valueAt(j);
                    itemList.add(item);
                }
            }
        }
    }
}
