package app.ui;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextExtractor;
import com.soldebex.pdf.controls.AnnotStyleView;
import com.soldebex.pdf.controls.AnnotationToolbar;
import com.soldebex.pdf.controls.ColorPickerView;
import com.soldebex.pdf.controls.PageIndicatorLayout;
import com.soldebex.pdf.controls.SearchToolbar;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.tools.ToolManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.viewer.config.ViewerConfig;
import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import app.viewer.support.PdfNetInitializer;
import app.viewer.support.RedactionManager;
import app.viewer.tools.model.FontEntry;

/**
 * The viewer: shows the PDF at the path it is given in a PDFViewCtrl and hosts the viewer's
 * tools. The page shown last is saved on pause and offered again when the PDF is opened.
 */
public class ViewerFragment extends ViewerState implements OverflowPopup.Listener {
    public static final String TAG = "ViewerFragment";
    public static final String ARG_PATH = "path";

    public PDFViewCtrl pdfViewCtrl;
    public ToolManager toolManager;
    public PDFDoc document;
    public boolean jumpedToPage;
    public int jumpPage;
    public PageIndicatorLayout pageIndicator;

    public static ViewerFragment newInstance(String path) {
        ViewerFragment fragment = new ViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer, container, false);
        progressContainer = view.findViewById(R.id.viewer_container);
        pdfViewCtrl = new PDFViewCtrl(getContext(), null);
        progressContainer.addView(pdfViewCtrl, 0);
        try {
            PdfNetInitializer.applySettings(pdfViewCtrl, new ViewerConfig(getContext()));
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
        toolManager = new ToolManager(requireActivity(), pdfViewCtrl);
        pdfViewCtrl.setUniversalDocumentProgressIndicatorListener(this);
        pageIndicator = new PageIndicatorLayout(getContext());
        progressContainer.addView(pageIndicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pageIndicator.setOnClickListener(new ViewerClickListener(this));
        view.findViewById(R.id.viewer_copy_text).setOnClickListener(v -> showPageText());
        view.findViewById(R.id.viewer_redact).setOnClickListener(v -> showRedaction());
        view.findViewById(R.id.viewer_annotations).setOnClickListener(v -> showAnnotationList());
        view.findViewById(R.id.viewer_bookmarks).setOnClickListener(v -> showBookmarks());
        view.findViewById(R.id.viewer_annotate).setOnClickListener(v -> toggleAnnotationToolbar());
        view.findViewById(R.id.viewer_search).setOnClickListener(v -> toggleSearchToolbar());
        pdfViewCtrl.setInteractionEnabled(true); // touches on the page reach the tools
        openDocument(requireArguments().getString(ARG_PATH));
        return view;
    }

    void openDocument(String path) {
        try {
            document = new PDFDoc(path);
            pdfViewCtrl.setDoc(document);
        } catch (PDFNetException e) {
            document = null;
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        pageIndicator.setPdfViewCtrl(pdfViewCtrl);
        pageIndicator.setOnPdfViewVisibilityChanged((prev, current) -> pageIndicator.setVisibility(current));
        JSONObject saved = AppConstants.loadJson(getContext(), savedPageFile());
        if (saved != null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.viewer_go_to_saved_page, saved.optInt("pageNum")))
                    .setPositiveButton(R.string.viewer_go, new JumpToPageClickListener(this, savedPageFile()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    String savedPageFile() {
        return new File(requireArguments().getString(ARG_PATH)).getName() + ".json";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (document != null) {
            try {
                AppConstants.saveJson(getContext(), savedPageFile(), new JSONObject().put("pageNum", pdfViewCtrl.getCurrentPage()));
            } catch (JSONException e) {
                ErrorReporter.getInstance().reportException(e);
            }
        }
    }

    public void handleSamePageJump() {
        Toast.makeText(getContext(), getString(R.string.viewer_already_on_page, pdfViewCtrl.getCurrentPage()), Toast.LENGTH_SHORT).show();
    }

    void showPageText() {
        if (document == null) {
            return;
        }
        try {
            TextExtractor extractor = new TextExtractor();
            extractor.Begin(document.f(pdfViewCtrl.getCurrentPage()));
            String text = extractor.GetAsText();
            new AlertDialog.Builder(getContext())
                    .setMessage(text)
                    .setPositiveButton(R.string.viewer_copy, new CopyTextClickListener(this, text))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
    }

    // Redaction: the manager runs the redaction dialog's choices until the view goes.
    public RedactionManager redactionManager;

    void showRedaction() {
        if (redactionManager == null) {
            redactionManager = new RedactionManager(pdfViewCtrl);
        }
        redactionManager.showRedactionDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (redactionManager != null) {
            redactionManager.disposables.dispose();
            redactionManager = null;
        }
    }

    void showAnnotationList() {
        if (document != null) {
            new AnnotationDialog().show(getChildFragmentManager(), AnnotationDialog.TAG);
        }
    }

    void showBookmarks() {
        if (document != null) {
            new BookmarkDialog().show(getChildFragmentManager(), BookmarkDialog.TAG);
        }
    }

    // The annotation toolbar (its overflow menu and the tools' style view) and the
    // text search bar, each shown above the page by its viewer button.
    public AnnotationToolbar annotationToolbar;
    public AnnotToolbarOverflowPopup overflowPopup;
    public SearchToolbar searchToolbar;

    void toggleAnnotationToolbar() {
        if (annotationToolbar == null) {
            annotationToolbar = new AnnotationToolbar(getContext());
            annotationToolbar.findViewById(R.id.controls_annotation_toolbar_overflow).setOnClickListener(v -> {
                overflowPopup = new AnnotToolbarOverflowPopup(getContext(), toolManager.getUndoRedoManager(), this, annotationToolbar);
                overflowPopup.showAsDropDown(v, 0, 0, Gravity.END);
            });
            annotationToolbar.findViewById(R.id.controls_annotation_toolbar_tool_freetext).setOnClickListener(v ->
                    toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.TEXT_CREATE, toolManager.tool)));
            for (View tool : annotationToolbar.j) {
                tool.setOnLongClickListener(this::showAnnotStyle);
            }
        }
        toggleAbovePage(annotationToolbar);
    }

    /** Shows the tool's style (with a font for free text) in a dialog its close button dismisses. */
    boolean showAnnotStyle(View tool) {
        AnnotStyleView styleView = new AnnotStyleView(getContext());
        styleView.addView(new ColorPickerView(getContext()));
        AnnotStyleView.Style style = new AnnotStyleView.Style();
        if (tool.getId() == R.id.controls_annotation_toolbar_tool_freetext) {
            style.u = new FontEntry("", "", "", "");
        }
        styleView.setAnnotStyle(style);
        styleView.f = new AlertDialog.Builder(getContext()).setView(styleView).show()::dismiss;
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (annotationToolbar != null) {
            annotationToolbar.A(newConfig.orientation);
        }
    }

    void toggleSearchToolbar() {
        if (document == null) {
            return;
        }
        if (searchToolbar == null) {
            searchToolbar = new SearchToolbar(getContext(), null);
            searchToolbar.setPdfDoc(pdfViewCtrl.getDoc());
        }
        toggleAbovePage(searchToolbar);
    }

    /** Puts the bar above the page the first time, then hides or shows it again. */
    void toggleAbovePage(View bar) {
        ViewGroup root = (ViewGroup) progressContainer.getParent();
        if (bar.getParent() == null) {
            root.addView(bar, root.indexOfChild(progressContainer));
        } else {
            bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
