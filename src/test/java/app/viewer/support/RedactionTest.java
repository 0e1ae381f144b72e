package app.viewer.support;

import android.util.Pair;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.TextSearchResult;
import com.soldebex.pdf.tools.Tool;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ui.ViewerFragment;
import app.ui.ViewerTestSupport;
import app.viewer.config.ToolStyleConfig;
import app.viewer.dialog.redaction.RedactionDialogFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RedactionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private ViewerFragment viewer;
    /**
     * One map per listener call, holding a page number per annotation: its size counts calls and
     * its values give the pages.
     */
    private final List<Map<Annot, Integer>> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PDFNet.a = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewer = ViewerTestSupport.open(activity, ViewerTestSupport.writeLetters(tmp.newFile("letters.pdf")));
        // Added after the document is open, so only changes made by the test are recorded.
        viewer.toolManager.annotationModificationListeners.add(added::add);
    }

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    private RedactionDialogFragment openDialog() {
        viewer.getView().findViewById(R.id.viewer_redact).performClick();
        ShadowLooper.idleMainLooper();
        return (RedactionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RedactionDialogFragment.TAG);
    }

    private List<PDAnnotation> annots(int page) throws Exception {
        // Pages here are numbered from 1; PDFBox's getPage counts from 0.
        return viewer.document.getPDDocument().getPage(page - 1).getAnnotations();
    }

    private static float[] array(PDAnnotation annot, COSName key) {
        return annot.getCOSObject().getCOSArray(key).toFloatArray();
    }

    @Test
    public void redactsTheChosenPagesWithPageSizedStyledRedactions() throws Exception {
        // Saves 0xFF0000FF, opaque blue in ARGB, under the colour key built from 25 and an empty
        // string; it reappears below as C = [0, 0, 1].
        Tool.getToolPreferences(activity).edit().putInt(ToolStyleConfig.getInstance().getColorKey(25, ""), 0xFF0000FF).apply();
        RedactionDialogFragment dialog = openDialog();
        assertEquals(3, dialog.pages.getCount());
        dialog.pages.setItemChecked(0, true);
        dialog.pages.setItemChecked(2, true);
        dialog.getView().findViewById(R.id.redaction_redact_pages).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isAdded());
        assertEquals(0, annots(2).size());
        for (int page : new int[] {1, 3}) {
            assertEquals(1, annots(page).size());
            PDAnnotation redact = annots(page).get(0);
            assertEquals("Redact", redact.getSubtype());
            // The rectangle covers the whole 612 by 792 page.
            assertArrayEquals(new float[] {0, 0, 612, 792}, redact.getRectangle().getCOSArray().toFloatArray(), 0);
            assertArrayEquals(new float[] {0, 0, 1}, array(redact, COSName.C), 0); // saved colour
            // IC stays black because only the outline colour was saved.
            assertArrayEquals(new float[] {0, 0, 0}, array(redact, COSName.IC), 0); // default fill
        }
        // Both pages are reported in one listener call.
        assertEquals(1, added.size());
        // The TreeSet sorts and removes duplicates, so the map's iteration order does not matter.
        assertEquals(Arrays.asList(1, 3), new ArrayList<>(new java.util.TreeSet<>(added.get(0).values())));
    }

    @Test
    public void redactsTheChosenSearchResultsWithTheirQuads() throws Exception {
        RedactionDialogFragment dialog = openDialog();
        dialog.searchText.setText("NUMBER");
        dialog.getView().findViewById(R.id.redaction_search).performClick();
        assertEquals(3, dialog.results.getCount());
        dialog.results.setItemChecked(0, true);
        dialog.results.setItemChecked(2, true);
        // Taken before the click so the expected quads are those of the results that were chosen.
        List<TextSearchResult> results = dialog.searchState.results;
        dialog.getView().findViewById(R.id.redaction_redact_results).performClick();

        assertEquals(0, annots(2).size());
        for (int page : new int[] {1, 3}) {
            assertEquals(1, annots(page).size());
            float[] quads = array(annots(page).get(0), COSName.QUADPOINTS);
            // The three results are one per page in page order, so results 0 and 2 belong to pages
            // 1 and 3.
            double[] expected = results.get(page - 1).getQuads();
            // One quad per result: four corners, eight numbers.
            assertEquals(8, expected.length);
            for (int i = 0; i < 8; i++) {
                assertEquals(expected[i], quads[i], 1e-3);
            }
            // the redaction spans the quad: lower left (0, 1) to upper right (4, 5)
            assertArrayEquals(new float[] {quads[0], quads[1], quads[4], quads[5]},
                    annots(page).get(0).getRectangle().getCOSArray().toFloatArray(), 1e-3f);
        }
        assertEquals(2, added.get(0).size());
    }

    @Test
    public void writesQuadCornersInTheHackOrderAndSkipsEntriesWithoutPoints() throws Exception {
        // With the hack on, the top and bottom corner pairs swap: (10,20)(30,20)(30,40)(10,40) is
        // written as (10,40)(30,40)(10,20)(30,20).
        viewer.toolManager.textMarkupAdobeHack = true;
        ArrayList<Pair<Integer, ArrayList<Double>>> entries = new ArrayList<>();
        // Nine numbers: the trailing 99 is not a full quad and is dropped. Entry 2 has no points
        // and entry 3 has fewer than eight, so neither yields an annotation.
        entries.add(new Pair<>(1, new ArrayList<>(Arrays.asList(10.0, 20.0, 30.0, 20.0, 30.0, 40.0, 10.0, 40.0, 99.0))));
        entries.add(new Pair<>(2, null));
        entries.add(new Pair<>(3, new ArrayList<>(Arrays.asList(1.0, 2.0, 3.0))));
        viewer.pdfViewCtrl.docLock(true, new RedactBySearchTask(new RedactionManager(viewer.pdfViewCtrl), entries));

        assertArrayEquals(new float[] {10, 40, 30, 40, 10, 20, 30, 20}, array(annots(1).get(0), COSName.QUADPOINTS), 0);
        assertEquals(0, annots(2).size() + annots(3).size());
        // Only page 1 got an annotation, so it is the only page reported.
        assertEquals(Collections.singletonList(1), new ArrayList<>(added.get(0).values()));
    }
}
