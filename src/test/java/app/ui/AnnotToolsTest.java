package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.soldebex.pdf.controls.AnnotStyleView;
import com.soldebex.pdf.controls.AnnotationToolbar;
import com.soldebex.pdf.controls.ColorPickerView;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.tools.UndoRedoManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.viewer.tools.loader.FontLoader;
import app.viewer.tools.model.FontEntry;
import app.viewer.tools.support.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AnnotToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each call builds a new popup, so it reads the toolbar's tools as they are at that moment.
     */
    private AnnotToolbarOverflowPopup showOverflow(AnnotationToolbar toolbar) {
        AnnotToolbarOverflowPopup popup = new AnnotToolbarOverflowPopup(activity, new UndoRedoManager(), null, toolbar);
        popup.showAsDropDown(toolbar, 0, 0, Gravity.END);
        return popup;
    }

    @Test
    public void overflowTitleHidesWithSixOrFewerAnnotToolsShown() {
        AnnotationToolbar toolbar = new AnnotationToolbar(activity);
        activity.setContentView(toolbar);
        toolbar.tools.get(0).setVisibility(View.GONE);
        // The two checks pin the toolbar at eight shown tools. With seven shown the title is
        // visible; with six it is hidden.
        assertEquals(View.VISIBLE, showOverflow(toolbar).getContentView().findViewById(R.id.show_more_title).getVisibility());
        toolbar.tools.get(3).setVisibility(View.GONE);
        assertEquals(View.GONE, showOverflow(toolbar).getContentView().findViewById(R.id.show_more_title).getVisibility());
    }

    @Test
    public void toggleDoubleRowSavesAndRelaysOut() {
        AnnotationToolbar toolbar = new AnnotationToolbar(activity);
        activity.setContentView(toolbar);
        ViewGroup row2 = toolbar.findViewById(R.id.controls_annotation_toolbar_row2);
        assertEquals(View.GONE, row2.getVisibility());
        AnnotToolbarOverflowPopup popup = showOverflow(toolbar);
        // Clicking the title saves the double-row preference, shows row 2 with four tools and
        // closes the popup.
        popup.getContentView().findViewById(R.id.show_more_title).performClick();
        assertTrue(PreferenceStore.getPreferences(activity).getBoolean("pref_double_row_toolbar_in_use", false));
        assertTrue(toolbar.allToolsShown);
        assertEquals(View.VISIBLE, row2.getVisibility());
        assertEquals(4, row2.getChildCount());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pendingColorsJoinFavoritesInOrder() {
        // One favorite is stored before the picker is built, and it stays first in the favorites
        // after the add.
        PreferenceStore.getPreferences(activity).edit().putString("pref_favorite_colors", "#1E88E5").commit();
        ColorPickerView picker = new ColorPickerView(activity);
        ViewGroup swatches = picker.findViewById(R.id.color_swatches);
        ViewGroup favorites = picker.findViewById(R.id.favorite_colors);
        swatches.getChildAt(4).performClick();
        swatches.getChildAt(2).performClick();
        swatches.getChildAt(6).performClick();
        favorites.getChildAt(0).performClick();
        // Three swatches and one favorite are clicked, yet only two colors are pending, and they
        // keep their order.
        assertEquals(Arrays.asList("#FDD835", "#E53935"), picker.pendingColors);
        picker.findViewById(R.id.add_favorites).performClick();
        // Pending colors are appended after the existing favorite in their order. The pending list
        // then empties and the add button hides.
        assertEquals(Arrays.asList("#1E88E5", "#FDD835", "#E53935"), picker.favorites.getFavoriteColors());
        assertEquals(3, favorites.getChildCount());
        assertTrue(picker.pendingColors.isEmpty());
        assertEquals(View.GONE, picker.findViewById(R.id.add_favorites).getVisibility());
    }

    @Test
    public void loadedFontsFollowPromptAndCurrentFontIsReselected() throws Exception {
        AnnotStyleView view = new AnnotStyleView(activity);
        AnnotStyleView.Style style = new AnnotStyleView.Style();
        style.font = new FontEntry("Liberation Sans", "LiberationSans", "Liberation Sans", "");
        view.setAnnotStyle(style);
        // Polls up to 500 times at 10 ms, about 5 s, for the font list's first entry. The main
        // looper is idled each round so results posted to it are delivered.
        for (int i = 0; i < 500 && view.fontAdapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File dir = tmp.newFolder();
        // The font file comes from PDFBox's resources on the test classpath.
        try (InputStream in = getClass().getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            Files.copy(in, new File(dir, "LiberationSans-Regular.ttf").toPath());
        }
        // Three bytes are no font: this file must be skipped, so the count stays 2, the prompt
        // plus Liberation Sans.
        Files.write(new File(dir, "broken.ttf").toPath(), new byte[]{1, 2, 3});
        new FontLoader(dir, new FontListUpdater(view)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.fontAdapter.getCount());
        assertEquals(activity.getString(R.string.free_text_fonts_prompt), view.fontAdapter.getItem(0).displayName);
        assertEquals("LiberationSans", view.fontAdapter.getItem(1).fontName);
        assertEquals("Liberation Sans Regular", view.fontAdapter.getItem(1).displayName);
        // The style's font is reselected at position 1 rather than the prompt at 0.
        assertEquals(1, ((Spinner) view.findViewById(R.id.font_spinner)).getSelectedItemPosition());
    }

    @Test
    public void styleCloseButtonReachesDismissListener() {
        AnnotStyleView view = new AnnotStyleView(activity);
        boolean[] dismissed = {false};
        view.dismissListener = () -> dismissed[0] = true;
        view.findViewById(R.id.close).performClick();
        assertTrue(dismissed[0]);
    }
}
