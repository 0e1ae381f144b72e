package app.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;
import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.viewer.dialog.redaction.RedactionDialogFragment;
import app.viewer.support.PreferenceUtils;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the viewer: convert a file to PDF and open it; open a content Uri another app hands over and save edits back to it. */
@RunWith(RobolectricTestRunner.class)
public class ConvertAndSaveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private ViewerFragment viewer;

    @Before
    public void openViewer() throws Exception {
        PDFNet.a = true;
        // The trampoline scheduler runs IO work at once on the calling thread, so conversions and
        // saves finish before the assertions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        File pdf = tmp.newFile("letter.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewer = ViewerTestSupport.open(activity, pdf);
    }

    @After
    public void tearDown() {
        PDFNet.a = false;
        // Removes the scheduler hook so it does not reach other tests.
        RxJavaPlugins.reset();
    }

    private ViewerFragment choose(int button, File file) {
        return ViewerTestSupport.choose(activity, button, file);
    }

    @Test
    public void anImageBecomesAPdfInTheOutputFolderAndOpensInTheViewer() throws Exception {
        File png = tmp.newFile("scan.png");
        // The image is 60 x 40, and the converted page is 60 units wide, one unit per pixel.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        choose(R.id.viewer_convert, png);

        // Output goes to the app's files directory under the source name with a .pdf extension.
        File converted = new File(activity.getFilesDir(), "scan.pdf");
        assertTrue(converted.exists() && viewer.converted);
        assertEquals(60f, viewer.document.getPDDocument().getPage(0).getMediaBox().getWidth(), 0.01f);
        assertEquals(converted.getPath(), viewer.requireArguments().getString(ViewerFragment.ARG_PATH));
        assertFalse(viewer.progressDialog.isShowing());
    }

    @Test
    public void aMissingFileAndARefusalReachTheOpeningErrorCodes() throws Exception {
        // Each exception type gets its own toast: FileNotFoundException reports a missing file,
        // SecurityException a refusal.
        Single.error(new FileNotFoundException()).subscribe(new PdfFileCallback(viewer, "t", "m"));
        assertEquals("The file is missing", ShadowToast.getTextOfLatestToast());
        Single.error(new SecurityException()).subscribe(new PdfFileCallback(viewer, "t", "m"));
        assertEquals("Access to the file was refused", ShadowToast.getTextOfLatestToast());

        // A file the converter refuses is reported; the open document stays.
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        choose(R.id.viewer_convert, text);
        assertFalse(viewer.converted || viewer.progressDialog.isShowing());
        // 612 is the width of the letter page opened in openViewer, so the refused file left the
        // open document in place.
        assertEquals(612f, viewer.document.getPDDocument().getPage(0).getMediaBox().getWidth(), 0.01f);
    }

    /** A document provider that refuses the open modes listed. */
    public static class Docs extends ContentProvider {
        /**
         * These fields are static and shared by every provider instance, so each test sets them
         * before use. An empty refused list lets every mode open.
         */
        static File file;
        static List<String> refused = Arrays.asList();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (refused.contains(mode)) {
                // A refused mode fails as a missing file, the exception openFile declares.
                throw new FileNotFoundException(mode);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the display name is returned, taken from the backing file's name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file.getName()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPdfHandedOverAsAContentUriOpensAndARedactionIsSavedBackOnLeaving() throws Exception {
        Docs.file = ViewerTestSupport.writeLetters(tmp.newFile("handed.pdf"));
        // refused is reset because its static value may be left over from another test.
        Docs.refused = Arrays.asList();
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://test.docs/handed.pdf"))).setup();
        ShadowLooper.idleMainLooper();
        ViewerFragment handed = (ViewerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ViewerFragment.TAG);
        assertEquals(3, handed.pdfViewCtrl.getPageCount());
        assertTrue(PreferenceUtils.getDefaultPreferences(activity).getString("prefs_recent_files", null)
                .startsWith("[{\"type\":6,\"path\":\"content:\\/\\/test.docs\\/handed.pdf\"}"));

        handed.getView().findViewById(R.id.viewer_redact).performClick();
        ShadowLooper.idleMainLooper();
        RedactionDialogFragment dialog = (RedactionDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(RedactionDialogFragment.TAG);
        dialog.pages.setItemChecked(1, true);
        dialog.getView().findViewById(R.id.redaction_redact_pages).performClick();
        // Pausing the activity saves the redaction back through the provider, so the file read
        // next is the provider's backing file.
        controller.pause();

        try (PDDocument saved = Loader.loadPDF(Docs.file)) {
            assertEquals("Redact", saved.getPage(1).getAnnotations().get(0).getSubtype());
        }
        // The temp copy is deleted once its contents are back in the provider's file.
        assertFalse(handed.tempFile.exists());
    }

    /**
     * Sets the modes the provider refuses, marks the viewer as needing a save, and runs
     * UriSaveTask synchronously, returning its result.
     */
    private boolean save(String... refusedModes) {
        Docs.refused = Arrays.asList(refusedModes);
        viewer.needsSave = true;
        return Single.create(new UriSaveTask(viewer, activity)).blockingGet();
    }

    @Test
    public void aSaveBackWithoutAppendCopiesAllAndOnFailureKeepsTheBackup() throws Exception {
        Docs.file = tmp.newFile("doc.pdf");
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        viewer.documentUri = "content://test.docs/doc.pdf";
        viewer.documentType = 6;
        viewer.tempFile = tmp.newFile("edited.pdf");
        Files.write(viewer.tempFile.toPath(), "original+NEW".getBytes());
        Files.write(Docs.file.toPath(), "ORIGINAL-tail".getBytes());
        // The first 8 bytes count as already saved; the temp file "original+NEW" is 12 bytes long.
        viewer.originalFileLength = 8;

        // With "rw" refused no append happens: the whole temp file replaces "ORIGINAL-tail", and
        // the task returns false.
        assertFalse(save("rw"));
        assertEquals("original+NEW", new String(Files.readAllBytes(Docs.file.toPath())));
        // A temp file shorter than the original size fails the append: the whole file is rewritten.
        Files.write(viewer.tempFile.toPath(), "short".getBytes());
        assertFalse(save());
        assertEquals("short", new String(Files.readAllBytes(Docs.file.toPath())));

        SharedPreferences preferences = PreferenceUtils.getDefaultPreferences(activity);
        // Recent files hold the content Uri first and a local path second.
        preferences.edit().putString("prefs_recent_files", "[{\"type\":6,\"path\":\"content://test.docs/doc.pdf\"},"
                + "{\"type\":2,\"path\":\"/docs/a.pdf\"}]").apply();
        // With both "rw" and "w" refused the save fails. The task returns true, saveCompleted
        // stays false and the temp file's path is kept as the backup.
        assertTrue(save("rw", "w"));
        assertFalse(viewer.saveCompleted);
        assertEquals(viewer.tempFile.getAbsolutePath(), preferences.getString("pref_edit_uri_backup_file_path", null));
        // The failed Uri is dropped from recent files, leaving only the local path with its
        // slashes escaped.
        assertEquals("[{\"type\":2,\"path\":\"\\/docs\\/a.pdf\"}]", preferences.getString("prefs_recent_files", null));
    }
}
