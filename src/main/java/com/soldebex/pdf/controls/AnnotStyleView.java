package com.soldebex.pdf.controls;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.soldebex.pdf.tools.R;

import java.io.File;
import java.util.ArrayList;

import app.ui.FontListUpdater;
import app.ui.StyleDismissListener;
import app.viewer.tools.callback.DialogDismissListener;
import app.viewer.tools.loader.FontLoader;
import app.viewer.tools.model.FontEntry;
import app.viewer.tools.support.FontAdapter;

/**
 * Edits an annotation's style: a close button and, for styles with a font, a spinner of the
 * system's fonts, loaded once; the font picked goes to the style.
 */
public class AnnotStyleView extends LinearLayout {

    /**
     * An annotation's style; font is its text's font, null when the annotation has no text, and color its
     * colour as #RRGGBB, null until one is picked.
     */
    public static class Style {
        public FontEntry font;
        public String color;
    }

    public final FontAdapter fontAdapter = new FontAdapter();
    public DialogDismissListener dismissListener;

    private final Spinner fontSpinner;
    private Style style;
    private ArrayList<FontEntry> fontList;

    public AnnotStyleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.controls_annot_style, this, true);
        fontSpinner = findViewById(R.id.font_spinner);
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is never taken as a font, so picking it leaves the style's font as it
                // was; selectFont also starts at 1.
                if (position > 0) {
                    style.font = fontAdapter.getItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.close).setOnClickListener(new StyleDismissListener(this));
    }

    public static Style getAnnotStyle(AnnotStyleView view) {
        return view.style;
    }

    public static void setFontList(AnnotStyleView view, ArrayList<FontEntry> fontList) {
        // Only records the list; the adapter is not changed here.
        view.fontList = fontList;
    }

    /** Shows the style; the system's fonts are loaded the first time a style with a font shows. */
    public void setAnnotStyle(Style style) {
        this.style = style;
        // fontList stays null until setFontList is called, so until then every style with a font
        // starts another load.
        if (style.font != null && fontList == null) {
            // FontListUpdater receives the sorted list on the main thread.
            new FontLoader(new File(Environment.getRootDirectory(), "fonts"), new FontListUpdater(this)).load();
        } else if (style.font != null) {
            selectFont();
        }
    }

    /** Selects the style's font in the spinner, matched by PostScript name. */
    public void selectFont() {
        // Starts at 1, matching the listener's skip of position 0.
        for (int i = 1; i < fontAdapter.getCount(); i++) {
            // A font that is not in the list leaves the selection unchanged.
            if (fontAdapter.getItem(i).fontName.equals(style.font.fontName)) {
                fontSpinner.setSelection(i);
                return;
            }
        }
    }
}
