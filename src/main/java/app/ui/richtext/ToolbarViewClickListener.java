package app.ui.richtext;

import android.view.View;

import com.soldebex.pdf.widget.richtext.RCToolbar;

public class ToolbarViewClickListener implements View.OnClickListener {

    public final RCToolbar toolbar;
    public final View view;

    public ToolbarViewClickListener(RCToolbar toolbar, View view) {
        this.toolbar = toolbar;
        this.view = view;
    }

    /**
     * Hands toolbar.onFormatButtonClick the view given at construction, not the clicked view.
     */
    @Override
    public void onClick(View v) {
        toolbar.onFormatButtonClick(view);
    }
}
