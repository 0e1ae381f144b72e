/*
 * Writes the edited local copy of a document back to its content uri as the body of an RxJava
 * Single that emits whether the save failed. When the shared viewer state marks a save as needed,
 * it opens the uri in "rw" mode and copies only the bytes the copy gained past the original
 * length. If that fails, or only "w" mode opens, it rewrites the whole file instead. On failure it
 * stores the copy's path in preferences and drops the document from the recent files list.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import app.viewer.support.PreferenceUtils;
import app.viewer.support.RecentFileList;
import app.viewer.model.FileInfo;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UriSaveTask implements SingleOnSubscribe<Boolean> {

    /**
     * Shared viewer state: supplies the uri, local copy, original length and document details, and
     * receives the needsSave and saveCompleted flags.
     */
    public final ViewerState state;
    /**
     * Used for the content resolver and preferences; the state's own activity is used for the uri
     * query and for recent-file removal.
     */
    public final Activity activity;


    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {

        // Emitted as the result, so the Single yields true when a needed save failed and false
        // when it succeeded or nothing was needed.
        boolean saveFailed = false;
        Uri uri = Uri.parse(state.documentUri);

        if (state.needsSave) {
            // Cleared first so that every failure path below leaves it false.
            state.saveCompleted = false;
            FileInputStream fileInputStream = null;
            FileInputStream backupInputStream = null;
            FileOutputStream fileOutputStream = null;
            RandomAccessFile tempFileSteam = null;
            FileOutputStream fileOutputStreamSecond = null;
            Activity activity = state.getActivity();

            // Wait briefly when the uri cannot be queried yet
            if (activity != null && uri != null && null == AppConstants.queryUri(activity.getContentResolver(), uri)) {
                // The sleep happens at most once, and an interruption is ignored so saving goes
                // on.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }

            // append records that "rw" opened, which picks the tail-only copy below; if "rw"
            // throws, "w" is tried and a full rewrite is used.
            boolean append = false;
            ParcelFileDescriptor pfd = null;
            // Without a resolver, or when both modes fail, pfd stays null and the save counts as
            // failed.
            final ContentResolver contentResolver = AppConstants.getContentResolver(this.activity);
            if (contentResolver != null) {
                try {
                    pfd = contentResolver.openFileDescriptor(uri, "rw");
                    append = true;
                } catch (Exception e) {
                    try {
                        pfd = contentResolver.openFileDescriptor(uri, "w");
                    } catch (Exception ignored) {
                    }
                }
            }

            if (null != pfd) {
                try {
                    if (append) {
                        // Descriptor opened in "rw" mode: only the bytes past the original size are written
                        try {
                            fileInputStream = new FileInputStream(pfd.getFileDescriptor());

                            // Example: original 10,000 bytes, copy now 12,500: skip 10,000, copy
                            // bytes 10,000 to 12,499 of the copy, then truncate the uri's file at
                            // 12,500.
                            long originalSize = state.originalFileLength;
                            long currentSize = state.tempFile.length();

                            // Sanity check. The original file size can't be bigger than the current file size
                            if (originalSize > currentSize) {
                                throw new Exception("Original file size is bigger than saved file size. Something went wrong");
                            }
                            long actualSkipped = fileInputStream.skip(originalSize); // Seek to original size
                            if (actualSkipped != originalSize) { // Did we actually go to the seek point?
                                throw new Exception("Could not seek to size. Something went wrong");
                            }
                            // Input and output streams use the same descriptor and so the same
                            // file position, so the output writes from where the skip stopped.
                            fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                            // The copy is read from the same offset, so its new tail lands right
                            // after the unchanged prefix.
                            tempFileSteam = new RandomAccessFile(state.tempFile, "r");
                            tempFileSteam.seek(originalSize);
                            byte[] bytes = new byte[4096];
                            int readlen;
                            while (-1 != (readlen = tempFileSteam.read(bytes))) {
                                fileOutputStream.write(bytes, 0, readlen);
                            }
                            // Truncating to the copy's length cuts off any older, longer content
                            // past the written tail.
                            fileOutputStream.getChannel().truncate(currentSize);
                        } catch (Exception e) {
                            // Any failure above, the size checks included, is reported and then a
                            // full rewrite is done on the same descriptor; a failure of the
                            // rewrite goes to the outer handlers.
                            ErrorReporter.getInstance().reportException(e);
                            // If we can't append just rewrite the whole file then
                            backupInputStream = new FileInputStream(state.tempFile);
                            fileOutputStreamSecond = new FileOutputStream(pfd.getFileDescriptor());
                            // The rewrite starts at the file's start, wherever the failed append
                            // left the shared position, and cuts off the old file's longer tail.
                            fileOutputStreamSecond.getChannel().position(0);
                            IOUtils.copy(backupInputStream, fileOutputStreamSecond);
                            fileOutputStreamSecond.getChannel().truncate(state.tempFile.length());
                        }
                    } else {
                        backupInputStream = new FileInputStream(state.tempFile);
                        fileOutputStreamSecond = new FileOutputStream(pfd.getFileDescriptor());
                        IOUtils.copy(backupInputStream, fileOutputStreamSecond);
                        // "w" does not truncate: cut off the old file's longer tail.
                        fileOutputStreamSecond.getChannel().truncate(state.tempFile.length());
                    }

                    // Reached only when one of the copy paths finished without throwing.
                    state.saveCompleted = true;

                } catch (OutOfMemoryError oom) {
                    // Out-of-memory goes to the app's handler instead of the error reporter, but
                    // the save is still marked failed.
                    AppConstants.handleOutOfMemory(state.getContext(), state.pdfViewCtrl);
                    saveFailed = true;
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportException(e);
                    saveFailed = true;
                } finally {
                    // Cleared whether or not the copy succeeded, once a descriptor was opened;
                    // each stream and the descriptor are then closed, ignoring close errors.
                    state.needsSave = false;
                    if (backupInputStream != null) {
                        try {
                            backupInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fileOutputStreamSecond != null) {
                        try {
                            fileOutputStreamSecond.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (tempFileSteam != null) {
                        try {
                            tempFileSteam.close();
                        } catch (IOException ignored) {
                        }
                    }
                    try {
                        // pfd cannot be null here, since this block runs only when it was opened.
                        pfd.close();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // No descriptor was opened, so needsSave stays set.
                saveFailed = true;
            }


            if (saveFailed) {
                // Keep the path of the local copy so it can be recovered later
                File file = state.tempFile;
                if (null != file) {
                    // Stored under a fixed key and written with apply, which saves asynchronously.
                    SharedPreferences.Editor editor = PreferenceUtils.getDefaultPreferences(this.activity).edit();
                    editor.putString("pref_edit_uri_backup_file_path", file.getAbsolutePath());
                    editor.apply();
                }

                FragmentActivity activityT = state.getActivity();
                if (null != activityT) {
                    // Only types 2, 6, 13 and 15 are removed from recent files; any other type
                    // leaves the list unchanged.
                    int type = state.documentType;
                    switch (type) {
                        case 2: {
                            File tempFile = state.tempFile;
                            if (null != tempFile) {
                                // Type 2 entries are matched by the local copy file together with
                                // the password.
                                FileInfo fileInfo = new FileInfo(2, tempFile, state.documentPassword, 1);
                                RecentFileList.RecentFileListHolder.INSTANCE.removeRecentFile(activityT, fileInfo);
                            }
                            break;
                        }
                        case 6:
                        case 13:
                        case 15: {
                            // These types are matched by uri string, title and password instead of
                            // by a file.
                            FileInfo fileInfo = new FileInfo(type, state.documentUri, state.documentTitle, state.documentPassword, 1);
                            RecentFileList.RecentFileListHolder.INSTANCE.removeRecentFile(activityT, fileInfo);
                            break;
                        }
                    }
                }
            }
        } else {
            // Nothing to write, so the save counts as completed and false is emitted.
            state.saveCompleted = true;
        }
        // saveFailed is true only when a needed save did not finish writing.
        emitter.onSuccess(saveFailed);
    }

    public UriSaveTask(ViewerState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }

}
