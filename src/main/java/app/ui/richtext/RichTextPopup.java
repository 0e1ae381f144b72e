/*
 * Hosts the rich-text toolbar in a full-width, content-height popup with a transparent background.
 * The constructor inflates the popup layout and finds the toolbar inside it. dismiss then clears
 * the selected state of the toolbar's buttons.
 */
package app.ui.richtext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.widget.richtext.RCToolbar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RichTextPopup extends PopupWindow {

    public RCToolbar toolbar;

    public RichTextPopup(Context context) {

        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.rc_container_popupwindow, null, false);
        setContentView(root);
        // The window resizes when the soft keyboard opens, and the popup is marked as needing that
        // keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent drawable leaves the inflated layout's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        toolbar = root.findViewById(R.id.rc_toolbar);
    }

    /**
     * Every view in toolbar.buttons is deselected after dismissal, so the next showing starts
     * unselected.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        for (View v : toolbar.buttons.values()) {
            v.setSelected(false);
        }
    }
}
