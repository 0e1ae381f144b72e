/*
 * Mutable live data whose values are limited to ListenerList instances.
 */
package viewer.widget.observable;

import androidx.lifecycle.MutableLiveData;

public class ListLiveData<T extends ListenerList> extends MutableLiveData<T> {}
