/*
 * Holds listeners in a plain list and calls each one's onChanged in insertion order while holding
 * the instance's lock.
 */
package viewer.widget.observable;

import java.util.ArrayList;
import java.util.List;

public class ListenerList {
    public interface Listener {
        void onChanged();
    }

    public List<Listener> listeners = new ArrayList<>();

    public synchronized void notifyListeners() {
        for (Listener listener : listeners) listener.onChanged();
    }
}
