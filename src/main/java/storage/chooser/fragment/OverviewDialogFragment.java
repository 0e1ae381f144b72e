package storage.chooser.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.pdfcomp.pdfcompressor.R;

import storage.chooser.StorageChooser;
import storage.chooser.util.DirectoryLauncher;

/**
 * The storage overview: lists the device's storage; choosing one opens its root folder.
 */
public class OverviewDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.chooser_overview_title)
                .setItems(new CharSequence[]{getString(R.string.chooser_internal_storage)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is a single item, so which is always 0. It opens the primary
                        // external storage root with the shared chooser options.
                        DirectoryLauncher.openDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), StorageChooser.options);
                    }
                })
                .create();
    }
}
