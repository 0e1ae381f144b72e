package com.soldebex.pdf.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.FreeText;
import com.soldebex.pdf.controls.AnnotStyleView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.richtext.RichTextPopup;
import app.viewer.model.RichTextCommand;
import app.viewer.model.RichTextCommand.RichTextStyle;
import app.viewer.model.ViewerViewModel;
import app.viewer.support.ErrorReporter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The free-text tool (ToolMode.TEXT_CREATE): a tap on the page puts a text box over it there, in
 * the colour and font of the tool's style, and edits it; the next tap on the page ends the
 * editing. While a box is edited the rich-text popup shows under the page and each command it
 * sends through ViewerViewModel.pageEvents is applied to the selected text (to all of it when
 * nothing is selected), its buttons showing the formats the text has; UNDO and REDO step through
 * the box's earlier texts, formats included.
 */
public class FreeTextTool extends Tool implements TextWatcher {
    public EditText editing;
    public RichTextPopup popup;
    public Disposable commands;
    /** The texts before each change (for UNDO) and the texts undone (for REDO), latest first. */
    public final ArrayDeque<CharSequence> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private boolean restoring;

    public FreeTextTool(ToolManager toolManager) {
        super(toolManager, ToolManager.ToolMode.TEXT_CREATE);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap during editing only ends it and is consumed, so it never opens a second box.
        if (editing != null) {
            endEditing();
            return true;
        }
        editing = new EditText(toolManager.activity);
        editing.setMinEms(6);
        AnnotStyleView.Style style = toolManager.styles.get(R.id.controls_annotation_toolbar_tool_freetext);
        // With no colour in the style, the box keeps the EditText's default text colour.
        if (style != null && style.color != null) {
            editing.setTextColor(Color.parseColor(style.color));
        }
        // An empty file path keeps the default typeface; a non-null style needs a non-null font.
        if (style != null && !style.font.filePath.isEmpty()) {
            editing.setTypeface(Typeface.createFromFile(style.font.filePath));
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addAnnotation reads these margins back as the box's top-left corner, so they must stay
        // the tap point.
        params.leftMargin = (int) e.getX();
        params.topMargin = (int) e.getY();
        ((ViewGroup) toolManager.pdfViewCtrl.getParent()).addView(editing, params);
        editing.requestFocus();
        editing.addTextChangedListener(this);
        // Each new box starts with an empty history.
        undo.clear();
        redo.clear();
        // One popup is reused for every box.
        if (popup == null) {
            popup = new RichTextPopup(toolManager.activity);
        }
        popup.showAtLocation(toolManager.pdfViewCtrl, Gravity.BOTTOM, 0, 0);
        // The subscription is kept so endEditing can dispose it; commands reach apply only while a
        // box is edited.
        commands = new ViewModelProvider(toolManager.activity).get(ViewerViewModel.class).pageEvents.subscribe(new Consumer<RichTextCommand>() {
            @Override
            public void accept(RichTextCommand command) {
                apply(command);
            }
        });
        return true;
    }

    /** Ends the editing: the typed text becomes a FreeText annotation and the box goes. */
    public void endEditing() {
        if (editing != null) {
            // Disposed first, since apply reads editing, which is null once the box is gone.
            commands.dispose();
            popup.dismiss();
            editing.removeTextChangedListener(this);
            // An empty box adds no annotation.
            if (editing.length() > 0) {
                addAnnotation();
            }
            ((ViewGroup) editing.getParent()).removeView(editing);
            editing = null;
        }
    }

    /** Puts the box's text over the box on the page under it (else the current page) as a FreeText annotation. */
    private void addAnnotation() {
        PDFViewCtrl ctrl = toolManager.pdfViewCtrl;
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) editing.getLayoutParams();
        int page = ctrl.getPageAtScreenPoint(at.leftMargin, at.topMargin);
        // A page number below 1 counts as no page under the point, and the current page is used.
        page = page > 0 ? page : ctrl.getCurrentPage();
        double[] corner = ctrl.convScreenPtToPagePt(at.leftMargin, at.topMargin, page);
        // Both corners are converted on the same page, so the Rect lies in one page's coordinates.
        double[] other = ctrl.convScreenPtToPagePt(at.leftMargin + editing.getWidth(), at.topMargin + editing.getHeight(), page);
        try {
            ctrl.docLock(true);
            FreeText annot = FreeText.Create(ctrl.getDoc(), new Rect(corner[0], corner[1], other[0], other[1]));
            annot.setContents(editing.getText().toString());
            Page.AnnotPushBack(ctrl.getDoc().f(page).a, annot.a);
            PDFViewCtrl.Update(ctrl.nativeCtrl, annot.a, page);
            // Listeners hear of the annotation only once it is on the page. A PDFNetException
            // skips this, and finally still unlocks.
            toolManager.raiseAnnotationsAddedEvent(Collections.<Annot, Integer>singletonMap(annot, page));
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        } finally {
            ctrl.docUnlock();
        }
    }

    public void apply(RichTextCommand command) {
        Editable text = editing.getText();
        if (command.style == RichTextStyle.UNDO || command.style == RichTextStyle.REDO) {
            ArrayDeque<CharSequence> from = command.style == RichTextStyle.UNDO ? undo : redo;
            if (!from.isEmpty()) {
                (from == undo ? redo : undo).push(new SpannableStringBuilder(text));
                // setText fires the TextWatcher; restoring stops beforeTextChanged from recording
                // it and clearing redo.
                restoring = true;
                editing.setText(from.pop());
                restoring = false;
            }
            // Buttons are refreshed even when the history was empty.
            showFormats();
            return;
        }
        // Span changes do not reach the TextWatcher, hence the call by hand. It also clears redo,
        // so a format after an UNDO drops the redo steps.
        beforeTextChanged(text, 0, 0, 0); // the text before this format, for UNDO
        int[] range = range();
        int start = range[0];
        int end = range[1];
        // One indent level, and the margin of bullets and numbers, is 24 dp in pixels.
        int indent = (int) toolManager.pdfViewCtrl.dpToPx(24);
        // The list is never empty, because its first paragraph starts at or before start.
        List<int[]> paragraphs = paragraphs(text.toString(), start, end);
        switch (command.style) {
            case BOLD: toggle(text, start, end, StyleSpan.class, new StyleSpan(Typeface.BOLD)); break;
            case ITALIC: toggle(text, start, end, StyleSpan.class, new StyleSpan(Typeface.ITALIC)); break;
            case UNDERLINE: toggle(text, start, end, UnderlineSpan.class, new UnderlineSpan()); break;
            case STRIKE_THROUGH: toggle(text, start, end, StrikethroughSpan.class, new StrikethroughSpan()); break;
            case SUBSCRIPT: toggle(text, start, end, SubscriptSpan.class, new SubscriptSpan()); break;
            case SUPERSCRIPT: toggle(text, start, end, SuperscriptSpan.class, new SuperscriptSpan()); break;
            case ALIGN_LEFT:
            case ALIGN_CENTER:
            case ALIGN_RIGHT: format(text, paragraphs, AlignmentSpan.class, false, command.style, indent); break;
            case BULLETS: format(text, paragraphs, BulletSpan.class, true, command.style, indent); break;
            case NUMBERS: format(text, paragraphs, NumberSpan.class, true, command.style, indent); break;
            case BLOCK_QUOTE: format(text, paragraphs, QuoteSpan.class, true, command.style, indent); break;
            case INDENT:
                for (int[] p : paragraphs) {
                    // Each INDENT adds another span; leading margins of stacked spans add up, so
                    // two INDENTs give 48 dp.
                    text.setSpan(new LeadingMarginSpan.Standard(indent), p[0], p[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                break;
            case OUTDENT:
                for (int[] p : paragraphs) {
                    LeadingMarginSpan.Standard[] indents = text.getSpans(p[0], p[1], LeadingMarginSpan.Standard.class);
                    if (indents.length > 0) {
                        // OUTDENT takes off one level per paragraph and leaves a paragraph without
                        // one alone.
                        text.removeSpan(indents[indents.length - 1]);
                    }
                }
                break;
            default: break;
        }
        showFormats();
    }

    /** The selected text's start and end, or the whole text's when nothing is selected. */
    private int[] range() {
        // A missing selection reads as -1 and is clamped to 0; a reversed selection such as 7..3
        // becomes 3..7.
        int start = Math.max(0, Math.min(editing.getSelectionStart(), editing.getSelectionEnd()));
        int end = Math.max(editing.getSelectionStart(), editing.getSelectionEnd());
        // A cursor with no selection (5..5) formats the whole text, 0..length.
        return start < end ? new int[]{start, end} : new int[]{0, editing.length()};
    }

    /** The span type of each format of RichTextStyle, in its order; null for the plain actions. */
    private static final Class<?>[] FORMAT_SPANS = {StyleSpan.class, StyleSpan.class, UnderlineSpan.class,
            StrikethroughSpan.class, SubscriptSpan.class, SuperscriptSpan.class, null, null, null,
            BulletSpan.class, NumberSpan.class, null, null, QuoteSpan.class, null, null};

    /** Shows on each rich-text button whether the selected text (all of it when nothing is) has its format. */
    private void showFormats() {
        int[] range = range();
        for (RichTextStyle style : RichTextStyle.values()) {
            // ordinal indexes FORMAT_SPANS, so it needs one entry per RichTextStyle in declared
            // order. A style past its 16 entries throws ArrayIndexOutOfBoundsException.
            Class<?> type = FORMAT_SPANS[style.ordinal()];
            boolean on = false;
            for (Object span : type == null ? new Object[0] : editing.getText().getSpans(range[0], range[1], type)) {
                // Bold and italic share StyleSpan, so only a span of the button's own style turns
                // it on.
                on |= !(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == (style == RichTextStyle.BOLD ? Typeface.BOLD : Typeface.ITALIC);
            }
            // buttons needs an entry for every RichTextStyle.
            popup.toolbar.buttons.get(style).setSelected(on);
        }
    }

    /** Takes the format off start..end where it is on, else puts it on. */
    private static void toggle(Editable text, int start, int end, Class<?> type, Object span) {
        boolean on = false;
        for (Object old : text.getSpans(start, end, type)) {
            // Every overlapping span of the format is removed whole. Example: toggling bold inside
            // a bold word unbolds all of that word's span.
            if (!(old instanceof StyleSpan) || ((StyleSpan) old).getStyle() == ((StyleSpan) span).getStyle()) {
                text.removeSpan(old);
                on = true;
            }
        }
        if (!on) {
            // INCLUSIVE_INCLUSIVE lets text typed at either edge take the format.
            text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /** The start and end of each paragraph that start..end touches. */
    private static List<int[]> paragraphs(String text, int start, int end) {
        List<int[]> found = new ArrayList<>();
        // lastIndexOf with start-1 finds the start of the paragraph holding start; with start 0 it
        // gives -1, so p is 0. Example: "ab\ncd", 1..4 gives [0,2] and [3,5], without the '\n'.
        for (int p = text.lastIndexOf('\n', start - 1) + 1; p <= end; ) {
            int next = text.indexOf('\n', p);
            next = next < 0 ? text.length() : next;
            found.add(new int[]{p, next});
            p = next + 1;
        }
        return found;
    }

    /**
     * Takes the paragraphs' spans of the type off and puts a new one on each, or (toggle set)
     * only takes them off when the first paragraph had one.
     */
    private static void format(Editable text, List<int[]> paragraphs, Class<?> type, boolean toggle, RichTextStyle style, int indent) {
        // Only the first paragraph decides. If it is bulleted, bullets come off all paragraphs;
        // alignment (toggle false) always replaces.
        boolean on = toggle && text.getSpans(paragraphs.get(0)[0], paragraphs.get(0)[1], type).length > 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            int[] p = paragraphs.get(i);
            // Old spans of the type come off first, so formats of one type never stack.
            for (Object old : text.getSpans(p[0], p[1], type)) {
                text.removeSpan(old);
            }
            if (!on) {
                text.setSpan(paragraphSpan(style, i, indent), p[0], p[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** The span the paragraph format puts on the paragraph at index i of those formatted. */
    private static Object paragraphSpan(RichTextStyle style, int i, int indent) {
        switch (style) {
            case ALIGN_LEFT: return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
            case ALIGN_CENTER: return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
            case ALIGN_RIGHT: return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
            case BULLETS: return new BulletSpan(indent);
            // Numbers restart at 1 for each command. Example: three paragraphs get 1., 2., 3.
            case NUMBERS: return new NumberSpan(i + 1, indent);
            default: return new QuoteSpan();
        }
    }

    /** The number before a paragraph of a numbered list. */
    public static class NumberSpan implements LeadingMarginSpan {
        public final int number;
        private final int margin;

        public NumberSpan(int number, int margin) {
            this.number = number;
            this.margin = margin;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The margin leaves room for the number drawn in it.
            return margin;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                CharSequence text, int start, int end, boolean first, Layout layout) {
            // Only the paragraph's first line gets the number.
            if (first) {
                c.drawText(number + ".", x, baseline, p);
            }
        }
    }

    /** Keeps the text before each typed change for UNDO. */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!restoring) {
            // Every typed change is one UNDO step, spans included, and any new typing drops the
            // REDO steps.
            undo.push(new SpannableStringBuilder(s));
            redo.clear();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
