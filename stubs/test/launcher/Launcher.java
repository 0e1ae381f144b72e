package launcher;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * -Duri=content://device.storage/Download/FILE starts the app with a VIEW intent for that Uri, served by the device's
 * own provider from its storage; -Duri=web:/Download/FILE hands over a web link to that file, served by a web server
 * the launcher starts on this machine's loopback address. -Dpull=DIR copies the device's Download folder to DIR at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private Activity activity;
    private ActivityController<MainActivity> controller;
    private AdapterView<?> chosenList;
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
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            Robolectric.setupContentProvider(DeviceStorage.class, "device.storage");
            if (uri.startsWith("web:")) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", new WebFiles());
                server.start();
                uri = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + uri.substring(4);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            System.out.println("device: hands over " + uri);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        for (int i = 0; !uri.isEmpty() && i < 30; i++) {
            Thread.sleep(100); // the hand-over's copy or download goes on in the background
            ShadowLooper.idleMainLooper();
        }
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
        if (!System.getProperty("pull", "").isEmpty()) {
            File folder = new File(Environment.getExternalStorageDirectory(), "Download");
            for (File file : folder.listFiles()) {
                Files.copy(file.toPath(), new File(System.getProperty("pull"), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("device: pulled Download to " + System.getProperty("pull") + "; app cache holds " + Arrays.toString(activity.getCacheDir().list()));
        }
    }

    /** The topmost window: the activity's, a dialog's or a popup's. */
    private View top() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.isEmpty() ? activity.getWindow().getDecorView() : windows.get(windows.size() - 1);
    }

    /**
     * Taps that name no text: "#id" taps the view of that id name, or whose tag is that, as a
     * colour swatch's "#E53935" (a text field takes the focus, a spinner or list is chosen for "pick"), "long LABEL"
     * long-presses, "type TEXT" types into the focused field and sends its keyboard action,
     * "pick N" chooses row N (from 0) of the focused or chosen spinner or list,
     * "@x,y" touches the screen at x,y (pixels of the activity's window) and waits a second,
     * "swipe x1,y1,x2,y2" moves a finger on the topmost window from one point to the other, a frame between each of ten
     * moves, and lifts it while it moves, "hold x,y" holds a finger at x,y for a second and names
     * the views that came up meanwhile before lifting it, "home" leaves the app.
     */
    private boolean gesture(String tap) {
        if (tap.equals("home")) {
            controller.pause().stop(); // the user leaves the app
            return true;
        }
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
        if (tap.startsWith("pick ") && (focus instanceof AdapterView || chosenList != null)) {
            AdapterView<?> list = focus instanceof AdapterView ? (AdapterView<?>) focus : chosenList;
            int row = Integer.parseInt(tap.substring(5).trim());
            if (list instanceof AbsSpinner) {
                list.setSelection(row);
                return true;
            }
            return list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        }
        if (tap.matches("(@|swipe |hold )\\d+,\\d+(,\\d+,\\d+)?")) {
            String[] at = tap.replaceAll("[^\\d,]", "").split(",");
            float x = Float.parseFloat(at[0]);
            float y = Float.parseFloat(at[1]);
            float toX = at.length > 2 ? Float.parseFloat(at[2]) : x;
            float toY = at.length > 2 ? Float.parseFloat(at[3]) : y;
            List<View> before = views(top(), new ArrayList<View>());
            View window = tap.startsWith("swipe ") ? top() : activity.getWindow().getDecorView();
            long down = SystemClock.uptimeMillis();
            touch(window, down, down, MotionEvent.ACTION_DOWN, x, y);
            for (int step = 1; at.length > 2 && step <= 10; step++) {
                frame();
                touch(window, down, down + 16 * step, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y + (toY - y) * step / 10);
            }
            if (tap.startsWith("hold ")) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                StringBuilder names = new StringBuilder();
                for (View view : views(top(), new ArrayList<View>())) {
                    names.append(before.contains(view) ? "" : " " + view.getClass().getSimpleName());
                }
                System.out.println("device: held at " + x + "," + y + ", came up:" + names);
            }
            touch(window, down, at.length > 2 ? down + 160 : SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY);
            for (int frames = 0; frames < 60; frames++) {
                frame();
            }
            return true;
        }
        View view = find(top(), tap);
        if (view instanceof AdapterView) {
            chosenList = (AdapterView<?>) view; // a spinner takes no focus in touch mode: pick N goes to it
            return true;
        }
        if (view instanceof EditText) {
            return view.requestFocus();
        }
        return view != null && view.performClick();
    }

    /** The device's storage as content://device.storage/PATH. */
    public static class DeviceStorage extends ContentProvider {
        private static File file(Uri uri) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return URLConnection.guessContentTypeFromName(uri.getPath());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The web server's files: the device's storage, each with the type its name gives. */
    static class WebFiles implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(Environment.getExternalStorageDirectory(), exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(200, head ? -1 : file.length());
                if (!head) {
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
            }
            exchange.close();
        }
    }

    /** One frame of the display: time moves on 16 ms and the screen is drawn, which runs its animations. */
    private void frame() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(View window, long down, long time, int action, float x, float y) {
        window.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** The view and all views inside it. */
    private List<View> views(View view, List<View> views) {
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }

    private View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (label.startsWith("#") && view.getId() == view.getResources().getIdentifier(label.substring(1), "id", activity.getPackageName())
                || view instanceof TextView && label.contentEquals(((TextView) view).getText()) || label.equals(view.getTag())) {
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
        if (view.getScrollX() != 0 || view.getScrollY() != 0) {
            texts.append(" [scroll ").append(view.getScrollX()).append(',').append(view.getScrollY()).append(']');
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
