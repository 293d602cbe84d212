package app.observer;

public interface Listener {

    /**
     * Called when an observed object changes
     * @param source             Observable source object
     * @param propertyId         optional property ID for further context
     * @param additionalParams   optional extra data to be used by listener adapter
     */
    public void onChanged(Observable source, int propertyId, Object additionalParams);
}
