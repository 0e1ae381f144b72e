package app.ui.richtext;

import android.view.View;

import com.soldebex.pdf.widget.richtext.RCToolbar;

import app.viewer.model.RichTextCommand;

public class ItalicClickListener implements View.OnClickListener {

    public final RCToolbar toolbar;

    public ItalicClickListener(RCToolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Passes a new ITALIC RichTextCommand to toolbar.viewModel.pageEvents.onNext; the clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        toolbar.viewModel.pageEvents.onNext(new RichTextCommand(RichTextCommand.RichTextStyle.ITALIC));
    }
}
