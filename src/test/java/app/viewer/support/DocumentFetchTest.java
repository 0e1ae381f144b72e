package app.viewer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Single;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.ui.ViewerFragment;

@RunWith(RobolectricTestRunner.class)
public class DocumentFetchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File served;

    /** Names the document; its bytes come from the file served. */
    public static class DocProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers only DISPLAY_NAME, always "report.docx", whatever the projection or selection.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"report.docx"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File fetch(File outDir) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://docs.test/1");
        // The served file is opened anew on every call, so a fetch after it is rewritten reads the
        // new bytes; IOException is wrapped because the supplier cannot throw checked exceptions.
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(served);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // blockingGet waits for the downloader and returns its file or rethrows its error.
        return Single.create(new ContentUriDownloader(resolver, uri, "report.docx", outDir)).blockingGet();
    }

    @Test
    public void contentUriIsCopiedThenAMatchingCopyIsReused() throws Exception {
        // The authority must match the one in the uri used by fetch.
        Robolectric.setupContentProvider(DocProvider.class, "docs.test");
        served = tmp.newFile("served");
        FileUtils.writeStringToFile(served, "first body", StandardCharsets.UTF_8);
        File out = new File(tmp.getRoot(), "out");

        File copy = fetch(out);
        assertEquals(new File(out, "report.docx").getAbsolutePath(), copy.getAbsolutePath());
        assertEquals("first body", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));

        // Same name and same contents: the existing copy is returned and no numbered copy is
        // written.
        assertEquals(copy.getAbsolutePath(), fetch(out).getAbsolutePath());
        assertFalse(new File(out, "report (1).docx").exists());

        // A different body makes the existing copy stale, so the next fetch writes "report
        // (1).docx" beside it rather than overwriting.
        FileUtils.writeStringToFile(served, "a longer second body", StandardCharsets.UTF_8);
        File second = fetch(out);
        assertEquals("report (1).docx", second.getName());
        assertEquals("a longer second body", FileUtils.readFileToString(second, StandardCharsets.UTF_8));
    }

    /** Starts the app with a VIEW intent for the link and waits until the PDF opens or a message shows. */
    private ViewerFragment handOver(String url) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        int toasts = ShadowToast.shownToastCount();
        ViewerFragment viewer = null;
        // Polls up to 200 times 25 ms, about five seconds, and stops once the viewer fragment
        // exists or a toast is shown after setup.
        for (int i = 0; i < 200 && viewer == null && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(25);
            // Tasks posted to the main looper run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            viewer = (ViewerFragment) activity.getSupportFragmentManager().findFragmentByTag(ViewerFragment.TAG);
        }
        // Null when the wait ended on a toast or ran out of time.
        return viewer;
    }

    @Test
    public void aWebLinkToAPdfOpensAfterDownloadingAndOneToTextIsRefused() throws Exception {
        // Set for this test only; the finally block puts it back to false for other tests.
        PDFNet.a = true;
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(pdf);
        }
        // Port 0 takes any free port; the server listens on loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean isPdf = exchange.getRequestURI().getPath().endsWith(".pdf");
            byte[] body = isPdf ? pdf.toByteArray() : "notes".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", isPdf ? "application/pdf" : "text/plain");
            // HEAD gets the same Content-Type but no body; length -1 tells the server none
            // follows.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            // Two pages were written above, so a count of 2 shows the served bytes were the ones
            // opened.
            assertEquals(2, handOver(base + "/paper.pdf").pdfViewCtrl.getPageCount());
            // The text link must give no viewer, only the refusal toast.
            assertNull(handOver(base + "/notes.txt"));
            assertEquals("The link is not a PDF", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
            PDFNet.a = false;
        }
    }
}
