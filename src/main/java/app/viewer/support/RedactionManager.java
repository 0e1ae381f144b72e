/*
 * Connects the search view model's redaction events to a PDFViewCtrl and supplies the style shared
 * by new redactions. The constructor subscribes to SearchViewModel events from the tool manager's
 * current activity. Depending on each event's mode, it runs either a RedactByPageTask or a
 * RedactBySearchTask through the view's docLock, and keeps the subscription in disposables.
 * showRedactionDialog opens the redaction dialog bound to the same view. applyRedactionStyle reads
 * the stored tool preferences that both tasks apply to every Redaction they create.
 */
package app.viewer.support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.annots.Redaction;
import com.soldebex.pdf.tools.Tool;
import com.soldebex.pdf.tools.ToolManager;

import app.viewer.config.ToolStyleConfig;
import app.viewer.dialog.redaction.RedactionDialogFragment;
import app.viewer.model.RedactionSession;
import app.viewer.model.SearchViewModel;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class RedactionManager {
    public PDFViewCtrl pdfViewCtrl;
    public CompositeDisposable disposables = new CompositeDisposable();

    public RedactionManager(PDFViewCtrl ctrl) {
        pdfViewCtrl = ctrl;
        FragmentActivity activity = ((ToolManager) pdfViewCtrl.getToolManager()).getCurrentActivity();
        // With no current activity the constructor returns before subscribing, so this manager
        // handles no events, although pdfViewCtrl is still set.
        if (activity == null) {
            return;
        }
        SearchViewModel eventViewModel = ViewModelProviders.of(activity).get(SearchViewModel.class);
        // hide() exposes the events without their underlying subject type. Adding the subscription
        // to disposables means that disposing the composite ends event handling.
        disposables.add(eventViewModel.events.hide().subscribe(new Consumer<RedactionSession>() {
            @Override
            public void accept(RedactionSession event) throws PDFNetException {
                // Events whose mode is neither of these two are ignored. Each task receives this
                // manager so it can reach pdfViewCtrl and the shared style.
                if (event.mode == RedactionSession.RedactMode.REDACT_BY_PAGE) {
                    pdfViewCtrl.docLock(true, new RedactByPageTask(RedactionManager.this, event.pageNumbers));
                } else if (event.mode == RedactionSession.RedactMode.REDACT_BY_SEARCH) {
                    pdfViewCtrl.docLock(true, new RedactBySearchTask(RedactionManager.this, event.regions));
                }
            }
        }));
    }

    public void showRedactionDialog() {
        ToolManager toolManager = (ToolManager) pdfViewCtrl.getToolManager();
        FragmentActivity activity = toolManager.getCurrentActivity();
        // Without a current activity no dialog is shown.
        if (activity == null) {
            return;
        }
        RedactionDialogFragment fragment = new RedactionDialogFragment();
        fragment.pdfViewCtrl = pdfViewCtrl;
        // The dialog receives the same view and the tool manager's theme, and is shown under
        // RedactionDialogFragment.TAG so the fragment manager can find it by that tag.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, toolManager.getTheme());
        fragment.show(activity.getSupportFragmentManager(), RedactionDialogFragment.TAG);
    }

    /**
     * Each value is read from tool preferences under a key from ToolStyleConfig, falling back to
     * that config's default for the context when the key is unset. A new user choice therefore
     * affects redactions created afterwards.
     */
    public static void applyRedactionStyle(final RedactionManager redactionManager, final Redaction redact) {
        Context context = redactionManager.pdfViewCtrl.getContext();
        SharedPreferences settings = Tool.getToolPreferences(context);
        // The style is stored under tool mode 25
        float border_width = settings.getFloat(ToolStyleConfig.getInstance().getThicknessKey(25, ""),
                ToolStyleConfig.getInstance().getDefaultThickness(context, 25));

        // The values are passed to AnnotStyleUtils.setStyle in the order stroke color, fill color,
        // border width, opacity.
        AnnotStyleUtils.setStyle(redact, true,
                settings.getInt(ToolStyleConfig.getInstance().getColorKey(25, ""), ToolStyleConfig.getInstance().getDefaultColor(context, 25)),
                settings.getInt(ToolStyleConfig.getInstance().getFillColorKey(25, ""), ToolStyleConfig.getInstance().getDefaultFillColor(context, 25)),
                border_width,
                settings.getFloat(ToolStyleConfig.getInstance().getOpacityKey(25, ""), ToolStyleConfig.getInstance().getDefaultOpacity(context, 25)));
    }
}
