package com.pdfcomp.pdfcompressor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.pdf.ui.SaveClickListener;
import app.pdf.ui.ThankYouListener;
import storage.chooser.StorageChooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File pdf;

    @Before
    public void setUp() throws IOException {
        // The folder name matches the "docs/" entry tapped in the chooser.
        File folder = new File(Environment.getExternalStorageDirectory(), "docs");
        folder.mkdirs();
        pdf = new File(folder, "report.pdf");
        writePdfWithUnusedObject(pdf);
        // Built after the file is written, so the chooser can list it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // One test sets it to true; resetting keeps the other tests at the default.
        PDFNet.a = false;
    }

    @Test
    public void startShowsTheLicenceRefusalAndCompressingIsRefused() {
        // Compress checks the choice first, then the second refusal appears only once a file is
        // chosen.
        assertEquals("The license key is not valid.", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        activity.findViewById(R.id.compress_button).performClick();
        assertEquals("Choose a PDF first", ShadowToast.getTextOfLatestToast());
        choose();
        activity.findViewById(R.id.compress_button).performClick();
        assertEquals("PDFNet is not initialized.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingFillsNameAndSize() {
        choose();
        assertTrue(activity.fileSelected);
        assertEquals(pdf.getAbsolutePath(), activity.selectedFilePath);
        assertEquals("report.pdf", activity.fileNameView.getText().toString());
        // 1048576 is 1024 × 1024, so the size is in MiB.
        assertEquals(pdf.length() / 1048576.0, activity.fileSizeMb, 1e-9);
        // the chooser's static listener and dialog hold the activity only until it is destroyed
        controller.destroy();
        assertNull(StorageChooser.selectListener);
        assertNull(StorageChooser.dialog);
    }

    @Test
    public void compressingWritesASmallerValidPdfAndSavingMovesIt() throws IOException {
        PDFNet.a = true;
        choose();
        activity.findViewById(R.id.compress_button).performClick();
        File output = new File(activity.outputFilePath);
        // The unreferenced 20000-byte stream is most of the input, so dropping it must leave under
        // half the size.
        assertTrue(output.length() < pdf.length() / 2);
        try (PDDocument document = Loader.loadPDF(output)) {
            assertEquals(1, document.getNumberOfPages());
        }
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the storage chooser, which appears once the looper is idled.
        ShadowLooper.idleMainLooper();
        tap("docs/");
        ShadowDialog.getLatestDialog().findViewById(R.id.chooser_select).performClick();
        // Saved beside the source with "Optimized-" prefixed, and the output is moved rather than
        // copied.
        assertTrue(new File(pdf.getParentFile(), "Optimized-report.pdf").exists());
        assertFalse(output.exists());
        assertEquals("File Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMoveSaysSoAndThankYouThanks() {
        // This file is never created, so the move fails.
        activity.outputFilePath = new File(activity.getCacheDir(), "missing.pdf").getAbsolutePath();
        activity.fileName = "missing.pdf";
        new SaveClickListener(activity).onClick(null, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.chooser_select).performClick();
        assertEquals("Some Error Occured", ShadowToast.getTextOfLatestToast());
        new ThankYouListener(activity).onClick(null, 0);
        assertEquals("Thank You!!", ShadowToast.getTextOfLatestToast());
    }

    private void choose() {
        activity.findViewById(R.id.choose_button).performClick();
        // The chooser's overview comes through the framework fragment manager; pending
        // transactions must run before its dialog can be read.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog overview = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first storage entry, then idles so the directory list is shown.
        overview.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        tap("docs/");
        tap("report.pdf");
    }

    private void tap(String entry) {
        Dialog dialog = StorageChooser.dialog;
        // Entries are matched by exact text; directories end in a slash.
        ListView list = dialog.findViewById(R.id.chooser_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails loudly instead of clicking nothing when the entry is absent.
        throw new AssertionError(entry + " not listed");
    }

    /** A one-page PDF with a large stream that nothing refers to. */
    static void writePdfWithUnusedObject(File file) throws IOException {
        // 20000 characters, matching the stream's /Length 20000.
        char[] filler = new char[20000];
        Arrays.fill(filler, 'x');
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>",
                "<< /Length 20000 >>\nstream\n" + new String(filler) + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Offsets count characters, which equal bytes since everything is written as US-ASCII.
            // Objects are numbered 1 to 4 in array order, so 1 is the catalog named by /Root.
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The table starts at object 0, the free entry with generation 65535, so it has
        // objects.length + 1 = 5 entries.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a 10-digit offset, space, 5-digit generation, space,
            // 'n', space, newline.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // /Size 5 counts object 0; startxref gives the table's byte offset.
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
