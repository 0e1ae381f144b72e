package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Convert;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.sdf.SDFDoc;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The conversion FilePdfConverter runs: Convert.FileToPdf into a new PDFDoc, then save. */
public class FileToPdfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeLicence() {
        PDFNet.a = false;
    }

    @Test
    public void anImageBecomesAOnePagePdfAndOtherFilesAreRefused() throws Exception {
        File png = tmp.newFile("scan.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        File pdf = new File(tmp.getRoot(), "scan.pdf");

        PDFNet.a = true;

        PDFDoc doc = new PDFDoc();
        Convert.FileToPdf(doc.a, png.getPath());
        doc.s(pdf.getPath(), SDFDoc.a_2.REMOVE_UNUSED, null);
        try (PDDocument saved = Loader.loadPDF(pdf)) {
            assertEquals(1, saved.getNumberOfPages());
            assertEquals(60f, saved.getPage(0).getMediaBox().getWidth(), 0.01f);
        }

        PDFDoc other = new PDFDoc();
        assertThrows(PDFNetException.class, () -> Convert.FileToPdf(other.a, text.getPath()));
        assertEquals(0, other.getPDDocument().getNumberOfPages());
    }
}
