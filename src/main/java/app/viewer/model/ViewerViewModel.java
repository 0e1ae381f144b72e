/*
 * Relays RichTextCommand page events to current subscribers through a PublishSubject.
 */
package app.viewer.model;

import androidx.lifecycle.ViewModel;

import io.reactivex.subjects.PublishSubject;

public class ViewerViewModel extends ViewModel {

    public final PublishSubject<RichTextCommand> pageEvents = PublishSubject.create();
}
