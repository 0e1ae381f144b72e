package app.ui.richtext;

import android.view.View;

import com.soldebex.pdf.widget.richtext.RCToolbar;

import app.viewer.model.RichTextCommand;

public class OutdentClickListener implements View.OnClickListener {

    public final RCToolbar toolbar;

    public OutdentClickListener(RCToolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Passes a new OUTDENT RichTextCommand to toolbar.viewModel.pageEvents.onNext; the clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        toolbar.viewModel.pageEvents.onNext(new RichTextCommand(RichTextCommand.RichTextStyle.OUTDENT));
    }
}
