package app.observer;

import app.util.codec.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements an observer pattern with listeners
 */
public abstract class Observable {

    protected List<Listener> listeners;
    /**
     * -1 means unset. getId checks against it, so an id must be set before it is read.
     */
    private int id = -1;
    private String tag;

    public Observable() {
        listeners = new ArrayList<>();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public int getId() {
        Preconditions.check(id != -1);

        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Duplicates are ignored, so a listener is called at most once per notification.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Detaches a listener from an object if it isn't null
     * @param observable    possibly null instance to remove listener from
     * @param listener      instance to remove
     */
    public static void detach(Observable observable, Listener listener) {
        if (observable != null) {
            observable.removeListener(listener);
        }
    }

    /**
     * Notifies all registered listeners via onChanged
     * @param propertyId        A domain specific ID
     * @param params            optional params to be used by adapter
     * @param ignore            optional listener that is skipped
     */
    public void notifyListeners(int propertyId, Object params, Listener ignore) {
        // Calls listeners in registration order. ignore may be null to reach everyone. A listener
        // that adds or removes listeners during the loop can cause
        // ConcurrentModificationException.
        for (Listener listener : listeners) {
            if (listener != ignore) {
                listener.onChanged(this, propertyId, params);
            }
        }
    }

}
