/*
 * Shares a hot stream of RedactionSession events; subscribers receive only sessions emitted after
 * they subscribe.
 */
package app.viewer.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.subjects.PublishSubject;

public class SearchViewModel extends AndroidViewModel {

    public final PublishSubject<RedactionSession> events = PublishSubject.create();

    public SearchViewModel(Application application) {
        super(application);
    }
}
