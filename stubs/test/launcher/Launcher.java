package launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The device's part, not the app's (Robolectric is the app's host): starts MainActivity, performs
 * the taps it is given, prints what the screen shows after each (visible texts, toasts, dialogs)
 * and saves a PNG screenshot of the last screen.
 * <p>
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * -Dpdf=FILE[,FILE...] (copied to the device's storage, folder Download) -Dtaps="Choose PDF;Internal Storage;..."
 * -DtapPause=MS (time after each tap) -Dscreenshot=FILE.png -DbehindLicence=true (this try's own call sets the SDK's initialized state,
 * as tests do; without it the app shows the licence refusal).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private Activity activity;
    private int toasts;

    @Test
    public void run() throws Exception {
        for (String pdf : System.getProperty("pdf", "").split(",")) {
            if (!pdf.isEmpty()) {
                File folder = new File(Environment.getExternalStorageDirectory(), "Download");
                folder.mkdirs();
                File copy = new File(folder, new File(pdf).getName());
                Files.copy(new File(pdf).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("device: placed " + copy);
            }
        }
        if (Boolean.getBoolean("behindLicence")) {
            PDFNet.a = true;
            System.out.println("device: begun behind the licence check (initialized state set by this try)");
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("start");
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            if (!tap(top(), tap.trim()) && !gesture(tap.trim())) {
                System.out.println("device: nothing on screen reads \"" + tap.trim() + "\"");
            }
            activity.getFragmentManager().executePendingTransactions();
            Thread.sleep(Long.getLong("tapPause", 0)); // the user's pause after a tap: background work goes on
            ShadowLooper.idleMainLooper();
            print("tap \"" + tap.trim() + "\"");
        }
        screenshot(new File(System.getProperty("screenshot", "target/launcher.png")));
    }

    /** The topmost window: the activity's, a dialog's or a popup's. */
    private View top() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.isEmpty() ? activity.getWindow().getDecorView() : windows.get(windows.size() - 1);
    }

    /**
     * Taps that name no text: "#id" taps the view of that id name, "long LABEL" long-presses,
     * "type TEXT" types into the focused field and sends its keyboard action, "@x,y" touches the
     * screen at x,y (pixels of the activity's window) and waits a second.
     */
    private boolean gesture(String tap) {
        if (tap.startsWith("long ")) {
            View view = find(top(), tap.substring(5));
            return view != null && view.performLongClick();
        }
        View focus = top().findFocus() != null ? top().findFocus() : activity.getWindow().getDecorView().findFocus();
        if (tap.startsWith("type ") && focus instanceof TextView) {
            TextView field = (TextView) focus;
            field.append(tap.substring(5));
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return true;
        }
        if (tap.matches("@\\d+,\\d+")) {
            String[] at = tap.substring(1).split(",");
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                        Float.parseFloat(at[0]), Float.parseFloat(at[1]), 0));
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return true;
        }
        if (tap.matches("swipe \\d+,\\d+,\\d+,\\d+")) {
            String[] at = tap.substring(6).split(",");
            float x1 = Float.parseFloat(at[0]), y1 = Float.parseFloat(at[1]), x2 = Float.parseFloat(at[2]), y2 = Float.parseFloat(at[3]);
            long down = SystemClock.uptimeMillis();
            for (int step = 0; step <= 6; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                float part = Math.min(step, 5) / 5f;
                top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * part, y1 + (y2 - y1) * part, 0));
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return true;
        }
        View view = find(top(), tap);
        return view != null && view.performClick();
    }

    private View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (label.startsWith("#") && view.getId() == view.getResources().getIdentifier(label.substring(1), "id", activity.getPackageName())
                || view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean tap(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        } else if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void print(String step) {
        System.out.println("== after " + step + ":");
        StringBuilder texts = new StringBuilder();
        collect(top(), texts);
        System.out.println("screen:" + texts);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private void screenshot(File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        View top = top();
        if (top != screen) {
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
