package app.viewer.model;

import java.io.File;

/**
 * A document the viewer opened: a local file (type 2) or a content/remote Uri (other types), as
 * kept in the recent-files list. Two entries are the same document when type and path match.
 */
public class FileInfo {

    public final int type;
    public final String path;
    public final String title;
    public final String password;
    public final int count;

    public FileInfo(int type, File file, String password, int count) {
        // The title is the bare file name and the path is absolute.
        this(type, file.getAbsolutePath(), file.getName(), password, count);
    }

    public FileInfo(int type, String path, String title, String password, int count) {
        this.type = type;
        this.path = path;
        this.title = title;
        this.password = password;
        this.count = count;
    }

    /** The file's absolute path, or the Uri string for Uri documents. */
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileInfo)) {
            return false;
        }
        FileInfo other = (FileInfo) obj;
        // Title, password and count are ignored, so an entry with a new count still equals the old
        // one. A null path throws here.
        return type == other.type && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal entries hash alike.
        return 31 * type + path.hashCode();
    }
}
