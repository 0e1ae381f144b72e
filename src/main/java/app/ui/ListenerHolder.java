package app.ui;

import viewer.widget.observable.ListenerList;

/**
 * The listener a PropertyDialogFragment is given: it belongs to its owner dialog, and
 * notifyChanged tells the listeners it holds that the owner's properties changed.
 */
public class ListenerHolder extends ListenerList implements PropertyDialogFragment.Listener {

    public PropertyDialogFragment owner;

    /**
     * Fires every listener in this list.
     */
    public void notifyChanged() {
        notifyListeners();
    }
}
