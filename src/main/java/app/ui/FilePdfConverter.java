/*
 * RxJava Single source that converts the file at path into a PDF in the fragment's output folder
 * and emits the saved path. The name is the source's base name plus ".pdf", passed through
 * uniqueFilePath. For example, "/docs/report.docx" becomes "report.pdf" in the output folder.
 */
package app.ui;

import com.soldebex.pdf.Convert;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.sdf.SDFDoc;

import java.io.File;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.apache.commons.io.FilenameUtils;

import app.viewer.support.AppConstants;

public class FilePdfConverter implements SingleOnSubscribe<String> {
    public final ViewerFragment owner;
    public final String path;

    public FilePdfConverter(ViewerFragment owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) throws Exception {
        String fileName = FilenameUtils.removeExtension(FilenameUtils.getName(path));
        File destinationFile = new File(owner.getOutputFolder(), fileName + ".pdf");
        String pdf = AppConstants.uniqueFilePath(destinationFile.getAbsolutePath());
        PDFDoc pdfDoc = new PDFDoc();
        // Any exception from the conversion or the save escapes subscribe, so onSuccess is not
        // reached. RxJava's Single.create delivers the error to onError instead.
        try {
            Convert.FileToPdf(pdfDoc.a, path);
            pdfDoc.s(pdf, SDFDoc.a_2.REMOVE_UNUSED, null);
        } finally {
            // The document is closed in every case, including when the conversion throws.
            pdfDoc.close();
        }
        emitter.onSuccess(pdf);
    }
}
