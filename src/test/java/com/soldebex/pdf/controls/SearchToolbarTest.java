package com.soldebex.pdf.controls;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.checklist.CheckableSearchResultAdapter.CheckBoxViewHolder;

@RunWith(RobolectricTestRunner.class)
public class SearchToolbarTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    @Test
    public void submittingAWordListsEachHitWithItsPageAndCheckedRowsStayChecked() throws Exception {
        File file = folder.newFile("fruit.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String line : new String[] {"An apple a day", "No fruit here", "Apple pie and apple jam"}) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    text.newLineAtOffset(50, 700);
                    text.showText(line);
                    text.endText();
                }
            }
            doc.save(file);
        }
        PDFNet.a = true;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchToolbar toolbar = new SearchToolbar(activity, null);
        toolbar.setPdfDoc(new PDFDoc(file.getPath()));

        toolbar.searchView.setQuery("apple", true);
        layout(toolbar);
        assertEquals(Arrays.asList("Page 1 An apple a day", "Page 3 Apple pie and apple jam",
                "Page 3 Apple pie and apple jam"), rows(toolbar.resultList));

        row(toolbar.resultList, 1).itemView.performClick();
        layout(toolbar);
        toolbar.adapter.notifyDataSetChanged();
        layout(toolbar);
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            checked.add(row(toolbar.resultList, i).checkBox.isChecked());
        }
        assertEquals(Arrays.asList(false, true, false), checked);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static CheckBoxViewHolder row(RecyclerView list, int position) {
        return (CheckBoxViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CheckBoxViewHolder row = row(list, i);
            rows.add(row.header.getText() + " " + row.text.getText());
        }
        return rows;
    }
}
