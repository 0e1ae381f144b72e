package app.ui;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import storage.chooser.StorageChooser;

/** Opens a file in the viewer the way a user does from the app's start. */
public final class ViewerTestSupport {
    /**
     * Static helpers only, so there are no instances.
     */
    private ViewerTestSupport() {
    }

    /** Taps Choose on the start screen, picks the PDF and returns the viewer showing it. */
    public static ViewerFragment open(MainActivity activity, File pdf) {
        return choose(activity, R.id.choose_button, pdf);
    }

    /** Taps the button that opens the storage chooser, picks the file and returns the viewer. */
    public static ViewerFragment choose(MainActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        // The chooser is shown through the platform fragment manager. Running its pending
        // transactions first means it is shown when the selection comes in.
        activity.getFragmentManager().executePendingTransactions();
        // Stands in for the user picking the file, through the chooser's static listener.
        StorageChooser.selectListener.onSelect(file.getPath());
        // Lets the viewer fragment be added and load the file. The lookup returns null if no
        // fragment carries ViewerFragment.TAG.
        ShadowLooper.idleMainLooper();
        return (ViewerFragment) activity.getSupportFragmentManager().findFragmentByTag(ViewerFragment.TAG);
    }

    /** Writes 3 letter-sized pages, page i reading "Letter number i", to the file and returns it. */
    public static File writeLetters(File pdf) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // The text starts 72 points, one inch, from the left and 700 points up from
                    // the bottom of the page.
                    content.newLineAtOffset(72, 700);
                    content.showText("Letter number " + i);
                    content.endText();
                }
            }
            document.save(pdf);
        }
        return pdf;
    }

    /**
     * Appends as the last child, so children keep the order in which they are added.
     */
    private static PDOutlineItem item(PDOutlineNode parent, String title) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        parent.addLast(item);
        return item;
    }

    /**
     * Writes a one-page PDF with the outline One (open: One.a, One.b), Two (closed: Two.a), Three,
     * opens it in the viewer, taps Bookmarks and returns the bookmarks dialog.
     */
    public static BookmarkDialog openBookmarks(MainActivity activity, File pdf) throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem one = item(outline, "One");
            item(one, "One.a");
            item(one, "One.b");
            // One is expanded, so One.a and One.b are rows 1 and 2 of the bookmarks list.
            one.openNode();
            item(item(outline, "Two"), "Two.a"); // closed: its child is loaded when it is opened
            item(outline, "Three");
            document.save(pdf);
        }
        ViewerFragment viewer = open(activity, pdf);
        viewer.getView().findViewById(R.id.viewer_bookmarks).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if tapping Bookmarks showed no dialog with BookmarkDialog.TAG.
        return (BookmarkDialog) viewer.getChildFragmentManager().findFragmentByTag(BookmarkDialog.TAG);
    }
}
