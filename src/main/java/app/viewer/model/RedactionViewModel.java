/*
 * Exposes one SearchState to observers through a ListLiveData; the nested Factory builds the view
 * model and seeds that list with the SearchState it was given.
 */
package app.viewer.model;

import android.app.Application;

import app.viewer.annot.search.SearchState;
import viewer.widget.observable.ListLiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RedactionViewModel extends AndroidViewModel {
  
  public ListLiveData<SearchState> repository;

  /**
   * Passes a null Application, so the Factory's application field is never handed on.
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

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      RedactionViewModel model = new RedactionViewModel();
      model.repository = new ListLiveData<>();
      model.repository.setValue(repository);
      // Whatever class is requested, a RedactionViewModel is built; the cast throws
      // ClassCastException if the requested type does not fit.
      return modelClass.cast(model);
    }
  }
}
