package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Rect;

import java.io.File;

/**
 * The viewer screen's state as the viewer control sees it: the progress bar shown over a page
 * that is still being downloaded or converted.
 */
public class ViewerState extends Fragment implements PDFViewCtrl.ToolListener, PDFViewCtrl.DocumentSource {
    public ProgressBar progressBar;
    public ViewGroup progressContainer;
    public PDFViewCtrl pdfViewCtrl;

    /** Puts a progress bar into the progress container. */
    public void showProgressView() throws PDFNetException {
        // Without a container the view isn't built yet, so there is nowhere to show the bar and
        // nothing happens.
        if (progressContainer == null) {
            return;
        }
        // The bar is made once and then reused, so repeated calls never stack several bars.
        if (progressBar == null) {
            progressBar = new ProgressBar(progressContainer.getContext());
        }
        // The bar is added only when it isn't a child yet. Adding a view that already has a parent
        // throws.
        if (progressContainer.indexOfChild(progressBar) < 0) {
            progressContainer.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Centres the progress bar on the given rect of the view. */
    public void updateProgressRect(Rect rect) {
        ProgressBar bar = progressBar;
        // A bar that is GONE has no place on screen, so it isn't moved.
        if (bar == null || bar.getVisibility() == View.GONE) {
            return;
        }
        // The bar's top-left goes at the rect's centre minus half the bar's size. For example, x1
        // 100, x2 300 and width 40 give x = 200 - 20 = 180.
        bar.setX((float) ((rect.getX1() + rect.getX2()) / 2 - bar.getWidth() / 2.0));
        bar.setY((float) ((rect.getY1() + rect.getY2()) / 2 - bar.getHeight() / 2.0));
    }

    // The document a save writes back to its content Uri (UriSaveTask), and the viewer's mode
    public String documentUri;
    public boolean needsSave;
    public boolean saveCompleted;
    public long originalFileLength;
    public File tempFile;
    public int documentType;
    public String documentPassword;
    public String documentTitle;
    public int viewerMode;
}
