package lib.tools.filters;

import android.content.Context;
import android.net.Uri;

import com.soldebex.filters.Filter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Reads the bytes behind a content URI through the context's content resolver. */
public class ContentUriFilter extends Filter {
    private final Context context;
    private final Uri uri;
    public final int mode;

    public ContentUriFilter(Context context, Uri uri, int mode) throws FileNotFoundException {
        // Holding the application context keeps the filter from tying up an activity. The given
        // context is used when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.mode = mode;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Each call opens a new stream, which the caller must close.
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The resolver can return null instead of throwing, so this turns null into
        // FileNotFoundException and callers always get a stream or an exception.
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
