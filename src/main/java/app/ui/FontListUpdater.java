/*
 * Callback for the font loader that fills the style view's font adapter. The loaded list has a
 * prompt entry inserted at the front before it replaces the adapter's contents. The font is
 * reselected when the current style has one. The same list is then stored on the style view.
 */
package app.ui;

import com.soldebex.pdf.controls.AnnotStyleView;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

import app.viewer.tools.loader.FontLoader;
import app.viewer.tools.model.FontEntry;
import app.viewer.tools.support.FontAdapter;

public class FontListUpdater implements FontLoader.Callback {

    public final AnnotStyleView styleView;

    public FontListUpdater(AnnotStyleView styleView) {
        this.styleView = styleView;
    }

    @Override
    public void onFontsLoaded(ArrayList<FontEntry> fontList) {
        // The caller's list is changed in place, so real fonts start at index 1 both in the
        // adapter and in the list passed to setFontList.
        fontList.add(0, new FontEntry(styleView.getContext().getString(R.string.free_text_fonts_prompt),"", "", ""));
        FontAdapter fontAdapter = styleView.fontAdapter;
        // The adapter's list is created on first use, so clear and addAll below never see null.
        if (fontAdapter.fonts == null) {
            fontAdapter.fonts = new ArrayList<>();
        }
        fontAdapter.fonts.clear();
        fontAdapter.fonts.addAll(fontList);
        fontAdapter.notifyDataSetChanged();
        // The selection is made after notifyDataSetChanged, so the adapter already holds the new
        // entries.
        if (AnnotStyleView.getAnnotStyle(styleView) != null && AnnotStyleView.getAnnotStyle(styleView).font != null) {
            styleView.selectFont();
        }
        AnnotStyleView.setFontList(styleView, fontList);
    }
}
