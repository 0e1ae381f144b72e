package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldebex.pdf.tools.UndoRedoManager;

/**
 * A toolbar's overflow menu: a focusable popup showing the given layout, dismissed by a touch
 * outside it.
 */
public class OverflowPopup extends PopupWindow {

    /** The host that owns the overflow menu. */
    public interface Listener {
    }

    public final UndoRedoManager undoRedoManager;
    public final Listener listener;

    public OverflowPopup(Context context, UndoRedoManager undoRedoManager, Listener listener, int layoutRes, int menuType) {
        super(context);
        this.undoRedoManager = undoRedoManager;
        this.listener = listener;
        // Inflated without a parent, so the layout's root params are dropped; the size comes from
        // the WRAP_CONTENT calls below.
        setContentView(LayoutInflater.from(context).inflate(layoutRes, null, false));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is given a background so that, on older Android versions, a touch outside it
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Focusable so the popup takes key events and the back key closes it.
        setFocusable(true);
    }
}
