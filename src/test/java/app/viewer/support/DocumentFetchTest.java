package app.viewer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.Single;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DocumentFetchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File served;

    /** Names the document; its bytes come from the file served. */
    public static class DocProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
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
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(served);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return Single.create(new ContentUriDownloader(resolver, uri, "report.docx", outDir)).blockingGet();
    }

    @Test
    public void contentUriIsCopiedThenAMatchingCopyIsReused() throws Exception {
        Robolectric.setupContentProvider(DocProvider.class, "docs.test");
        served = tmp.newFile("served");
        FileUtils.writeStringToFile(served, "first body", StandardCharsets.UTF_8);
        File out = new File(tmp.getRoot(), "out");

        File copy = fetch(out);
        assertEquals(new File(out, "report.docx").getAbsolutePath(), copy.getAbsolutePath());
        assertEquals("first body", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));

        assertEquals(copy.getAbsolutePath(), fetch(out).getAbsolutePath());
        assertFalse(new File(out, "report (1).docx").exists());

        FileUtils.writeStringToFile(served, "a longer second body", StandardCharsets.UTF_8);
        File second = fetch(out);
        assertEquals("report (1).docx", second.getName());
        assertEquals("a longer second body", FileUtils.readFileToString(second, StandardCharsets.UTF_8));
    }

    @Test
    public void downloadWritesTheBodyAndProbeReadsTheTypeSkippingEmptyHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/doc", exchange -> {
            boolean sent = "abc".equals(exchange.getRequestHeaders().getFirst("X-Token"))
                    && !exchange.getRequestHeaders().containsKey("X-Empty");
            byte[] body = (sent ? "pdf body" : "bad headers").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", sent ? "application/pdf" : "text/plain");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/doc";
        JSONObject headers = new JSONObject().put("X-Token", "abc").put("X-Empty", "");
        File output = new File(tmp.getRoot(), "download.pdf");
        final Object[] got = new Object[4];
        try {
            new FileDownloadTask(RuntimeEnvironment.getApplication(),
                    (file, success) -> { got[0] = file; got[1] = success; }, url, headers, output)
                    .execute().get(10, TimeUnit.SECONDS);
            new MimeTypeProbeTask(RuntimeEnvironment.getApplication(),
                    (success, type) -> { got[2] = success; got[3] = type; }, url, headers)
                    .execute().get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals(output, got[0]);
        assertEquals(true, got[1]);
        assertEquals("pdf body", FileUtils.readFileToString(output, StandardCharsets.UTF_8));
        assertEquals(true, got[2]);
        assertEquals("application/pdf", got[3]);

        // With the server gone the download reports failure.
        assertFalse(new FileDownloadTask(RuntimeEnvironment.getApplication(), null, url, null, output).doInBackground());
    }
}
