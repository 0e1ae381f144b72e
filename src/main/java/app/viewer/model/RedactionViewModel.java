package app.viewer.model;

import android.app.Application;

import app.viewer.annot.search.SearchState;
import viewer.widget.observable.ListLiveData;
import b.o.t;

public class RedactionViewModel extends b.o.a_2 {
  
  public ListLiveData<SearchState> repository;

  /**
   * Passes a null application to the superclass and leaves repository unset.
   */
  protected RedactionViewModel() {
    super(null);
  }

  public static class Factory extends t.c_2 {

    public final Application application;
    public final SearchState repository;

    public Factory(Application application, SearchState repository) {
      this.application = application;
      this.repository = repository;
    }
  }
}
