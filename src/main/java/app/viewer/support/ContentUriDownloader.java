/*
 * Copies the content behind a Uri into a file under outputDir, acting as the source of an RxJava
 * Single. It checks its inputs and builds a file name from the title, taking the extension from
 * the Uri's display name when the title has none. It then asks AppConstants for a temp path
 * derived from the destination path. When an existing destination passes the cache check, that
 * file is emitted; otherwise the stream is copied to the temp file, and the temp file is emitted.
 */
package app.viewer.support;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public final class ContentUriDownloader implements SingleOnSubscribe<File> {

    public final ContentResolver resolver;
    public final Uri uri;
    public final String fileTitle;
    public final File outputDir;

    public ContentUriDownloader(final ContentResolver resolver,
        final Uri uri,
        final String fileTitle,
        final File outputDir) {
        this.resolver = resolver;
        this.uri = uri;
        this.fileTitle = fileTitle;
        this.outputDir = outputDir;
    }

    @Override
    public void subscribe(final SingleEmitter<File> emitter) throws IOException {
        // Bad inputs are reported through the emitter rather than thrown.
        if (resolver == null || uri == null || AppConstants.isBlank(fileTitle)) {
            emitter.onError(new IllegalStateException("Missing content resolver, Uri, or file title"));
            return;
        }
        String finalDisplayName = AppConstants.queryDisplayName(resolver, uri);
        // The display name may not be available yet, so wait briefly before querying it again
        if (finalDisplayName == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                /* Do nothing */
            }
        }
        String outFileName = fileTitle;
        // When the title has no extension, the display name's extension, if any, is appended after
        // a dot.
        if (AppConstants.isBlank(FilenameUtils.getExtension(fileTitle))) {
            // Only this query's result is used, and it runs only when the title lacks an
            // extension, so a title of report with a display name of scan.pdf becomes report.pdf.
            String displayExt = AppConstants.queryDisplayName(resolver, uri);
            displayExt = FilenameUtils.getExtension(displayExt);
            if (!AppConstants.isBlank(displayExt))
                outFileName = fileTitle + "." + displayExt;
        }
        String cleanFileName = AppConstants.sanitizeFileName(outFileName);
        if (!outputDir.isDirectory()) {
            // forceMkdir also creates missing parent directories; its IOException propagates out
            // of subscribe.
            FileUtils.forceMkdir(outputDir);
        }
        File destFile = new File(outputDir, cleanFileName);
        String tempPath = AppConstants.resolveTempPath(destFile.getAbsolutePath());
        if (AppConstants.isBlank(tempPath)) {
            emitter.onError(new RuntimeException("Invalid temp download path"));
            return;
        }
        final File tempFile = new File(tempPath);

        InputStream cis = null;
        FileOutputStream os;
        try {
            cis = resolver.openInputStream(uri);

            if (cis != null) {
                // Skip download if the same file already exists
                int fileLength = cis.available();
                // A cache hit needs the destination to exist, pass isCacheValid, differ from the
                // temp path, and match the stream's available() byte count.
                if (destFile.exists() && AppConstants.isCacheValid(destFile.getAbsolutePath())) {
                    if (!destFile.getAbsolutePath().equals(tempFile.getAbsolutePath())) {
                        if (fileLength == destFile.length()) {
                            Log.d(AppConstants.TAG, "Found office URI cache, skip download.");
                            emitter.onSuccess(destFile);
                            return;
                        }
                    }
                }
                try {
                    // Write the buffer to file
                    os = FileUtils.openOutputStream(tempFile);
                    try {
                        IOUtils.copy(cis, os);
                        // The finally block closes the stream again when copy throws; close
                        // failures there are swallowed.
                        os.close();
                    } finally {
                        try {
                            os.close();
                        } catch (IOException e) {
                            /* Do nothing */
                        }
                    }
                } finally {
                    try {
                        cis.close();
                    } catch (IOException e) {
                        /* Do nothing */
                    }
                }
                // The temp file is emitted here, not destFile.
                emitter.onSuccess(tempFile);
            } else {
                // A null stream from the resolver becomes a FileNotFoundException through the
                // emitter.
                emitter.onError(new FileNotFoundException("No content at " + uri));
            }
        } finally {
            if (cis != null) {
                try {
                    // This outer finally also closes the stream on paths that never reach the
                    // copy, such as the cache hit.
                    cis.close();
                } catch (IOException e) {
                    /* Do nothing */
                }
            }
        }
    }

}
