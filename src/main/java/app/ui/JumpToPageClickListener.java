/*
 * Dialog button handler that reads a stored page number from a JSON file named fileName and moves
 * the viewer there. It first switches the tool manager to a TEXT_CREATE tool. When the stored page
 * differs from the current page, it jumps and records the target page on the fragment. Otherwise
 * it calls handleSamePageJump.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.soldebex.pdf.tools.ToolManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;

public class JumpToPageClickListener implements DialogInterface.OnClickListener {
    public final ViewerFragment host;
    public final String fileName;

    public JumpToPageClickListener(ViewerFragment fragment, String fileName) {
        host = fragment;
        this.fileName = fileName;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        Context context = host.getContext();
        if (context == null) {
            return;
        }

        // A detached fragment or a missing or unreadable JSON file ends the click without changing
        // the tool or the page.
        JSONObject pageNumInfo = AppConstants.loadJson(context, fileName);
        if (pageNumInfo == null) {
            return;
        }

        if (host.pdfViewCtrl != null) {
            ToolManager toolManager = host.toolManager;
            // The tool switch happens before the page number is read, so it stays in place even if
            // reading "pageNum" fails.
            toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.TEXT_CREATE, null));
            try {
                final int pageNum = pageNumInfo.getInt("pageNum");
                final int currentPageNumber = host.pdfViewCtrl.getCurrentPage();
                // Example: the current page is 3 and the stored page is 7, so the view moves to 7,
                // jumpedToPage becomes true and jumpPage becomes 7. If the stored page is already
                // 3, only handleSamePageJump runs.
                if (currentPageNumber != pageNum) {
                    host.pdfViewCtrl.setCurrentPage(pageNum);
                    host.jumpedToPage = true;
                    host.jumpPage = pageNum;
                } else {
                    host.handleSamePageJump();
                }

            } catch (JSONException e) {
                ErrorReporter.getInstance().sendException(e);
            }
        }
    }
}
