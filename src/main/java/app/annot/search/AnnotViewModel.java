package app.annot.search;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Base class giving subclasses the shared sortOrder holder of AnnotItem values.
 */
public abstract class AnnotViewModel< T > extends ViewModel {

    public MutableLiveData< AnnotItem > sortOrder;
}
