/*
 * Records a picked file's path, name and size on the main activity and marks that a file is
 * selected.
 */
package app.pdf.ui;

import com.pdfcomp.pdfcompressor.MainActivity;

import storage.chooser.StorageChooser;

import java.io.File;

public class FileSelectListener implements StorageChooser.OnSelectListener {
    public final MainActivity activity;

    public FileSelectListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onSelect(String path) {
        this.activity.selectedFilePath = path;
        // If there is no slash, lastIndexOf gives -1, so the whole path becomes the name.
        this.activity.fileName = path.substring(path.lastIndexOf("/")+1);
        this.activity.fileNameView.setText(this.activity.fileName);
        // A missing file gives length 0, and 3145728 bytes becomes 3 after the division below.
        this.activity.fileSizeMb = new File(this.activity.selectedFilePath).length();
        // bytes to megabytes
        this.activity.fileSizeMb = this.activity.fileSizeMb / 1048576;
        this.activity.fileSelected = true;
    }
}
