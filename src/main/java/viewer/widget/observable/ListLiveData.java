package viewer.widget.observable;

import b.o.n;

/**
 * Only ListenerList subclasses are accepted as the value type.
 */
public class ListLiveData<T extends ListenerList> extends n<T> {}
