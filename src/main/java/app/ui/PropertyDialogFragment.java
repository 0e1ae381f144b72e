/*
 * Holds one listener; notifyListener treats it as a ListenerHolder, follows its owner to the
 * owner's listener and, if that is set, calls notifyChanged on it.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;

public class PropertyDialogFragment extends DialogFragment {
    public Listener listener;

    // Forwards the notification to the listener registered on the holder's owner
    public void notifyListener() {
        if (null != listener) {
            ListenerHolder listenerHolder = ((ListenerHolder)listener);
            Listener listener = listenerHolder.owner.listener;
            if (null != listener) {
                // A listener on the owner that is not a ListenerHolder throws ClassCastException
                // here.
                listenerHolder = ((ListenerHolder)listener);
                listenerHolder.notifyChanged();
            }
        }
    }

    public interface Listener {

    }

}
