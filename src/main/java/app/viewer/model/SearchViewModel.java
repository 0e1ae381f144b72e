package app.viewer.model;

import android.app.Application;

public class SearchViewModel extends b.o.a_2 {

    /**
     * Final, so every subscriber sees the same instance.
     */
    public final e.a.x.a_2<RedactionSession> events = new e.a.x.a_2<RedactionSession>();

    public SearchViewModel(Application application) {
        super(application);
    }
}
