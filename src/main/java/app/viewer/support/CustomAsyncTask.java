package app.viewer.support;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask started from a screen. The screen's context is not kept: nothing reads it, and
 * holding it would keep a closed screen alive while the task runs.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The context is accepted and dropped; subclasses keep what they need themselves.
     */
    public CustomAsyncTask(Context context) {
    }
}
