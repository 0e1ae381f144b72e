package app.viewer.support;

import android.util.Log;

/**
 * Reports exceptions the app catches and goes on from: they go to the log.
 */
public class ErrorReporter {

    public static final String TAG = "ErrorReporter";

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    /**
     * report and sendException do the same as this: each logs at error level under TAG with the
     * stack trace.
     */
    public void reportException(Throwable e) {
        Log.e(TAG, "caught exception", e);
    }

    public void report(Throwable e) {
        reportException(e);
    }

    public void sendException(Throwable e) {
        reportException(e);
    }

    public void sendExceptionWithInfo(Throwable e, String info) {
        // The info is added to the log message after a comma.
        Log.e(TAG, "caught exception, " + info, e);
    }
}
