/*
 * Overflow popup for the annotation toolbar whose "show all / show fewer tools" title depends on
 * the toolbar's state. The constructor sets the title text from allToolsShown and attaches a
 * ToolbarToggleListener that holds this popup. It hides the title right away on large or wide
 * layouts when not all tools are shown. Just before the popup opens, showAsDropDown checks the
 * toolbar's tools again and may hide the title as well. This class only ever hides the title and
 * never makes it visible again.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldebex.pdf.controls.AnnotationToolbar;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.tools.UndoRedoManager;

import app.viewer.support.AppConstants;

public class AnnotToolbarOverflowPopup extends OverflowPopup {
    public AnnotationToolbar toolbar;

    public AnnotToolbarOverflowPopup(Context context, UndoRedoManager undoRedoManager, Listener listener, AnnotationToolbar annotationToolbar) {
        super(context, undoRedoManager, listener, R.layout.dialog_annot_toolbar_overflow, 2);

        toolbar = annotationToolbar;
        TextView showMoreTv = getContentView().findViewById(R.id.show_more_title);
        // The text follows allToolsShown at build time and is not refreshed later, even after the
        // toggle listener changes the toolbar.
        showMoreTv.setText(toolbar.allToolsShown ? R.string.show_fewer_tools : R.string.show_all_tools);
        showMoreTv.setOnClickListener(new ToolbarToggleListener(this));

        // On a large or wide screen with the short tool set shown, the title is hidden before any
        // drop-down check runs.
        if (!toolbar.allToolsShown) {
            if (AppConstants.isLargeLayout(showMoreTv.getContext()) || AppConstants.isWideLayout(showMoreTv.getContext())) {
                showMoreTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        // The title stays only if the toolbar holds a tool outside the eight listed ids, or more
        // than six of those listed tools are visible.
        int annotCount = 0;
        boolean showMore = false;

        for (View v : toolbar.tools) {
            boolean isAnnotTool = v.getId() == R.id.controls_annotation_toolbar_tool_stickynote ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_sound ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_text_highlight ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_text_underline ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_stamp ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_freehand ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_freetext ||
                    v.getId() == R.id.controls_annotation_toolbar_tool_callout;
            // Listed tools that are not VISIBLE do not add to the count, but they do not end the
            // scan either.
            if (isAnnotTool) {
                if (v.getVisibility() == View.VISIBLE) {
                    annotCount++;
                }
                // The check runs after each listed tool. With eight listed tools and five visible,
                // the count ends at 5, showMore stays false and the title is hidden. The seventh
                // visible listed tool ends the loop early with the title kept.
                if (annotCount > 6) {
                    showMore = true;
                    break;
                }
            } else {
                // any other tool in the toolbar keeps the title
                showMore = true;
                break;
            }
        }

        // An empty tools list also leaves showMore false, so the title is hidden.
        if (!showMore) {
            getContentView().findViewById(R.id.show_more_title).setVisibility(View.GONE);
        }

        super.showAsDropDown(anchor, xOff, yOff, gravity);
    }
}
