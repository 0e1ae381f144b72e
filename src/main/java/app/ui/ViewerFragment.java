package app.ui;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextExtractor;
import com.soldebex.pdf.controls.AnnotStyleView;
import com.soldebex.pdf.controls.AnnotationToolbar;
import com.soldebex.pdf.controls.ColorPickerView;
import com.soldebex.pdf.controls.PageIndicatorLayout;
import com.soldebex.pdf.controls.SearchToolbar;
import com.soldebex.pdf.tools.FreeTextTool;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.sdf.SDFDoc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.audio.AudioEngine;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import storage.chooser.StorageChooser;
import storage.chooser.model.ChooserConfig;

import app.viewer.config.ViewerConfig;
import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import app.viewer.support.PdfNetInitializer;
import app.viewer.support.RecentFileList;
import app.viewer.support.RedactionManager;
import app.viewer.model.FileInfo;
import app.viewer.tools.callback.DialogDismissListener;
import app.viewer.tools.model.FontEntry;

/**
 * The viewer: shows the PDF at the path it is given in a PDFViewCtrl and hosts the viewer's
 * tools. The page shown last is saved on pause and offered again when the PDF is opened; a PDF
 * handed over as a content Uri is written back to it on pause after an edit.
 */
public class ViewerFragment extends ViewerState implements OverflowPopup.Listener, ToolManager.AnnotationModificationListener {
    public static final String TAG = "ViewerFragment";
    /**
     * The path also names the saved-page file; a finished conversion replaces it.
     */
    public static final String ARG_PATH = "path";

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
        // Index 0 keeps the page beneath the page indicator and any later children.
        progressContainer.addView(pdfViewCtrl, 0);
        try {
            // A settings failure is reported and the viewer goes on.
            PdfNetInitializer.applySettings(pdfViewCtrl, new ViewerConfig(getContext()));
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
        toolManager = new ToolManager(requireActivity(), pdfViewCtrl);
        // Registered so an added annotation sets needsSave.
        toolManager.annotationModificationListeners.add(this);
        pdfViewCtrl.setUniversalDocumentProgressIndicatorListener(this);
        pageIndicator = new PageIndicatorLayout(getContext());
        progressContainer.addView(pageIndicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pageIndicator.setOnClickListener(new ViewerClickListener(this));
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.viewer_copy_text) {
                    showPageText();
                } else if (id == R.id.viewer_redact) {
                    showRedaction();
                } else if (id == R.id.viewer_annotations) {
                    showAnnotationList();
                } else if (id == R.id.viewer_bookmarks) {
                    showBookmarks();
                } else if (id == R.id.viewer_annotate) {
                    toggleAnnotationToolbar();
                } else if (id == R.id.viewer_search) {
                    toggleSearchToolbar();
                } else if (id == R.id.viewer_convert) {
                    chooseFileToConvert();
                } else {
                    // Any other id lands here; among the wired buttons that is only viewer_sound.
                    showSoundPanel();
                }
            }
        };
        for (int id : new int[]{R.id.viewer_copy_text, R.id.viewer_redact, R.id.viewer_annotations, R.id.viewer_bookmarks,
                R.id.viewer_annotate, R.id.viewer_search, R.id.viewer_convert, R.id.viewer_sound}) {
            view.findViewById(id).setOnClickListener(buttons);
        }
        pdfViewCtrl.setInteractionEnabled(true); // touches on the page reach the tools
        // Opened last, once pageIndicator exists, since openDocument uses it.
        openDocument(requireArguments().getString(ARG_PATH));
        return view;
    }

    void openDocument(String path) {
        try {
            document = new PDFDoc(path);
            pdfViewCtrl.setDoc(document);
        } catch (PDFNetException e) {
            // Left null so the buttons that need a document do nothing.
            document = null;
            // No document to render: stop the render polling the settings started.
            pdfViewCtrl.cancelRendering();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // A local path is recorded by its file; a document from a content Uri is recorded with its
        // type and title.
        RecentFileList.RecentFileListHolder.INSTANCE.addRecentFile(getContext(), documentUri == null
                ? new FileInfo(2, new File(path), documentPassword, 1)
                : new FileInfo(documentType, documentUri, documentTitle, documentPassword, 1));
        pageIndicator.setPdfViewCtrl(pdfViewCtrl);
        pageIndicator.setOnPdfViewVisibilityChanged(new PageIndicatorLayout.OnPDFViewVisibilityChanged() {
            @Override
            public void onPDFViewVisibilityChanged(int prevVisibility, int currVisibility) {
                pageIndicator.setVisibility(currVisibility);
            }
        });
        // The saved page is only offered. The file is named by the PDF's name without its folder,
        // so two PDFs with the same name share one entry.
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
        // Example: a path ending in books/a.pdf gives "a.pdf.json".
        return new File(requireArguments().getString(ARG_PATH)).getName() + ".json";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the viewer ends a free-text edit: its annotation is then saved with the rest.
        if (toolManager.tool instanceof FreeTextTool) {
            ((FreeTextTool) toolManager.tool).endEditing();
        }
        // A page is saved only when a document opened.
        if (document != null) {
            try {
                AppConstants.saveJson(getContext(), savedPageFile(), new JSONObject().put("pageNum", pdfViewCtrl.getCurrentPage()));
            } catch (JSONException e) {
                ErrorReporter.getInstance().reportException(e);
            }
        }
        // Only a document from a content Uri is written back here.
        if (needsSave && documentUri != null) {
            saveToUri();
        }
    }

    /** An annotation (a redaction, a free text) changed the document. */
    @Override
    public void onAnnotationsAdded(Map<Annot, Integer> annots) {
        needsSave = true;
    }

    /** Saves the edits to the local copy, writes them back to the content Uri, then deletes the copy. */
    void saveToUri() {
        // Captured as a final local so the map below can hand it on.
        final File copy = tempFile;
        try {
            document.s(copy.getAbsolutePath(), SDFDoc.a_2.INCREMENTAL, null);
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
            // When the local save fails, nothing is written back and the copy is kept.
            return;
        }
        Single.create(new UriSaveTask(this, requireActivity())).map(new Function<Boolean, Object>() {
            @Override
            public Object apply(Boolean failed) throws IOException {
                // Throwing sends the failure to FileDeleteCallback's error path, so the copy is
                // handed on for deletion only after a successful write-back.
                if (failed) {
                    throw new IOException("Not saved back to " + documentUri);
                }
                return copy;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new FileDeleteCallback(this));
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
        // Made on first use and kept until onDestroyView disposes its work.
        if (redactionManager == null) {
            redactionManager = new RedactionManager(pdfViewCtrl);
        }
        redactionManager.showRedactionDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending conversion and redaction work is disposed so it does not reach a view that is
        // gone.
        if (conversion != null) {
            conversion.dispose();
        }
        if (redactionManager != null) {
            redactionManager.disposables.dispose();
            redactionManager = null;
        }
    }

    void showAnnotationList() {
        if (document != null) {
            // The child fragment manager makes this fragment the dialog's parent, which the
            // dialogs cast to ViewerFragment.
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
        // The toolbar and its listeners are built once and reused on every toggle.
        if (annotationToolbar == null) {
            annotationToolbar = new AnnotationToolbar(getContext());
            annotationToolbar.findViewById(R.id.controls_annotation_toolbar_overflow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is created on every click.
                    overflowPopup = new AnnotToolbarOverflowPopup(getContext(), toolManager.getUndoRedoManager(), ViewerFragment.this, annotationToolbar);
                    overflowPopup.showAsDropDown(v, 0, 0, Gravity.END);
                }
            });
            annotationToolbar.findViewById(R.id.controls_annotation_toolbar_tool_freetext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.TEXT_CREATE, toolManager.tool));
                }
            });
            View.OnLongClickListener styles = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View tool) {
                    return showAnnotStyle(tool);
                }
            };
            for (View tool : annotationToolbar.tools) {
                tool.setOnLongClickListener(styles);
            }
        }
        toggleAbovePage(annotationToolbar);
        // Hiding the toolbar returns to panning, so no annotation tool stays active without its
        // bar.
        if (annotationToolbar.getVisibility() == View.GONE) {
            toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.PAN, toolManager.tool));
        }
    }

    /**
     * Shows the tool's style (with a font for free text) in a dialog its close button dismisses;
     * the tool keeps its style, and what is picked in it, while the viewer lives.
     */
    boolean showAnnotStyle(View tool) {
        AnnotStyleView styleView = new AnnotStyleView(getContext());
        ColorPickerView colorPicker = new ColorPickerView(getContext());
        styleView.addView(colorPicker);
        // Styles are keyed by the tool's view id; each is created on the first long press and
        // reused after.
        AnnotStyleView.Style style = toolManager.styles.get(tool.getId());
        if (style == null) {
            style = new AnnotStyleView.Style();
            if (tool.getId() == R.id.controls_annotation_toolbar_tool_freetext) {
                // Only the free-text tool gets a font entry.
                style.font = new FontEntry("", "", "", "");
            }
            toolManager.styles.put(tool.getId(), style);
        }
        styleView.setAnnotStyle(style);
        colorPicker.setAnnotStyle(style);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(styleView).show();
        // The close button in the style view dismisses the dialog shown above.
        styleView.dismissListener = new DialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                dialog.dismiss();
            }
        };
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (annotationToolbar != null) {
            // The tools are laid out again for the new orientation.
            annotationToolbar.layoutTools(newConfig.orientation);
        }
    }

    void toggleSearchToolbar() {
        if (document == null) {
            return;
        }
        if (searchToolbar == null) {
            searchToolbar = new SearchToolbar(getContext(), null);
            searchToolbar.pdfViewCtrl = pdfViewCtrl;
        }
        // Set on every toggle, so the bar follows a document opened later, such as a converted
        // one.
        searchToolbar.setPdfDoc(pdfViewCtrl.getDoc());
        toggleAbovePage(searchToolbar);
    }

    /** Puts the bar above the page the first time, then hides or shows it again. */
    void toggleAbovePage(View bar) {
        ViewGroup root = (ViewGroup) progressContainer.getParent();
        if (bar.getParent() == null) {
            // Inserted at the container's index, which pushes the container below the bar. A
            // second bar lands between the first and the container.
            root.addView(bar, root.indexOfChild(progressContainer));
        } else {
            bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    // Convert a file chosen with the storage chooser to PDF and open it in the viewer
    public ProgressDialog progressDialog;
    public PdfFileCallback conversion;
    public String tabTitle;
    public boolean converted;

    public File getOutputFolder() {
        return requireContext().getFilesDir();
    }

    void chooseFileToConvert() {
        ChooserConfig config = new ChooserConfig();
        config.fragmentManager = requireActivity().getFragmentManager();
        config.type = "file";
        config.colorScheme = getResources().getIntArray(R.array.default_light);
        // Static: each chooser replaces the listener of any earlier one.
        StorageChooser.selectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                convertToPdf(path);
            }
        };
        new StorageChooser(requireActivity(), config).show();
    }

    void convertToPdf(String path) {
        progressDialog = new ProgressDialog(getContext());
        // The progress dialog is shown when the conversion subscribes.
        progressDialog.setMessage(getString(R.string.viewer_converting));
        // FilePdfConverter emits the saved path; PdfFileCallback takes the File.
        Single.create(new FilePdfConverter(this, path)).map(new Function<String, Object>() {
            @Override
            public Object apply(String pdf) {
                return new File(pdf);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(requireContext())))
                .doOnSubscribe(new ProgressShowConsumer(this))
                .subscribe(conversion = new PdfFileCallback(this, new File(path).getName(), getString(R.string.viewer_convert_failed)));
    }

    /** Opening error codes: 7 the file is missing, 11 access to it was refused. */
    public void handleOpeningError(int code) {
        Toast.makeText(getContext(), code == 7 ? R.string.viewer_file_missing : R.string.viewer_file_refused, Toast.LENGTH_LONG).show();
    }

    /** Opens the converted PDF at pathOrMessage, or shows the message when the conversion failed. */
    public void onConversionFinished(boolean error, String pathOrMessage, String title) {
        if (error) {
            Toast.makeText(getContext(), pathOrMessage, Toast.LENGTH_LONG).show();
            return;
        }
        tabTitle = title;
        // The argument is updated so savedPageFile and a re-created view use the converted PDF.
        requireArguments().putString(ARG_PATH, pathOrMessage);
        openDocument(pathOrMessage);
    }

    // The sound tool: record into the app's cache, play back, show the recorder's waveform
    void showSoundPanel() {
        View panel = getLayoutInflater().inflate(R.layout.viewer_sound, null);
        // One fixed file in the app's cache, shared by recording and playback.
        final AudioEngine engine = new AudioEngine(new File(requireContext().getCacheDir(), "sound.pcm"), panel.findViewById(R.id.sound_waveform),
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.sound_played, Toast.LENGTH_SHORT).show();
                    }
                });
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.sound_record) {
                    // Starting either one stops any running task first.
                    engine.startRecording();
                } else if (v.getId() == R.id.sound_play) {
                    engine.startPlaying();
                } else {
                    engine.stop();
                }
            }
        };
        for (int id : new int[]{R.id.sound_record, R.id.sound_stop, R.id.sound_play}) {
            panel.findViewById(id).setOnClickListener(buttons);
        }
        new AlertDialog.Builder(getContext()).setView(panel).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the panel stops the task and waits for it to release the recorder or
                // track.
                engine.stop();
            }
        }).show();
    }
}
