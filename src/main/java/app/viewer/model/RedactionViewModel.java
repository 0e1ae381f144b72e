package app.viewer.model;

import android.app.Application;

import app.viewer.annot.search.SearchState;
import viewer.widget.observable.ListLiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RedactionViewModel extends AndroidViewModel {
  
  public ListLiveData<SearchState> repository;

  /**
   * Passes a null application to the superclass and leaves repository unset.
   */
  protected RedactionViewModel() {
    super(null);
  }

  public static class Factory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;
    public final SearchState repository;

    public Factory(Application application, SearchState repository) {
      this.application = application;
      this.repository = repository;
    }
  }
}
