package viewer.tools.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldebex.pdf.PDFViewCtrl;

/** Shows the document's script alerts to the user; other script events are ignored. */
public class JavaScriptEventHandler implements PDFViewCtrl.JavaScriptEventProc {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public JavaScriptEventHandler(Context context) {
        // Holding the application context keeps queued toasts from tying up an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onJavaScriptEvent(String type, final String message) {
        // The type match is case-sensitive. Alerts with a null message are dropped.
        if ("alert".equals(type) && message != null) {
            // A Toast needs a looper thread, so posting to the main looper lets events arrive on
            // any thread.
            main.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
