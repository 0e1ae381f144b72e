package app.viewer.tools.loader;

import android.os.Handler;
import android.os.Looper;

import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import app.viewer.tools.model.FontEntry;

/**
 * Lists the font files of a folder (the system's: Environment.getRootDirectory()/fonts) on a
 * background thread, reading each font's names from its naming table, and hands the list sorted by
 * display name to the callback on the main thread. Files that cannot be read as fonts are skipped.
 */
public class FontLoader implements Runnable {

    public interface Callback {
        void onFontsLoaded(ArrayList<FontEntry> fontList);
    }

    private final File fontDir;
    private final Callback callback;

    public FontLoader(File fontDir, Callback callback) {
        this.fontDir = fontDir;
        this.callback = callback;
    }

    public void load() {
        // Each call starts a new thread, so every font file is parsed off the main thread.
        new Thread(this, "FontLoader").start();
    }

    @Override
    public void run() {
        ArrayList<FontEntry> fonts = new ArrayList<>();
        File[] files = fontDir.listFiles();
        // listFiles returns null for a missing or unreadable folder; that gives an empty list,
        // which is still delivered.
        for (File file : files == null ? new File[0] : files) {
            // Lowercased with Locale.ROOT so the extension check does not depend on the device
            // language.
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
                continue;
            }
            // .otf files go through OTFParser and everything else through TTFParser.
            TTFParser parser = name.endsWith(".otf") ? new OTFParser() : new TTFParser();
            // Both the file and the parsed font are closed, whether or not the read succeeds.
            try (RandomAccessReadBufferedFile in = new RandomAccessReadBufferedFile(file);
                 TrueTypeFont font = parser.parse(in)) {
                NamingTable naming = font.getNaming();
                String family = naming.getFontFamily();
                // The display name is family and subfamily joined by a space; e.g. family Serif
                // and subfamily Bold give "Serif Bold".
                fonts.add(new FontEntry(family + " " + naming.getFontSubFamily(), font.getName(), family, file.getPath()));
            } catch (IOException | RuntimeException e) {
                // not a readable font: left out of the list
            }
        }
        // Sorted by display name, ignoring case.
        fonts.sort(new Comparator<FontEntry>() {
            @Override
            public int compare(FontEntry a, FontEntry b) {
                return a.displayName.compareToIgnoreCase(b.displayName);
            }
        });
        // The callback runs on the main thread so it can update views; this thread no longer
        // touches the list after posting it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFontsLoaded(fonts);
            }
        });
    }
}
