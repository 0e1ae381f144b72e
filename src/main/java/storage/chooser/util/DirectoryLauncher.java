package storage.chooser.util;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pdfcomp.pdfcompressor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.chooser.StorageChooser;
import storage.chooser.model.ChooserConfig;

/**
 * Shows one folder in the chooser's dialog: its parent, subfolders and (when picking files) files.
 * A tap on a folder walks into it; a tap on a file, or the select button when picking folders,
 * hands the path to the select listener.
 */
public class DirectoryLauncher {
    public static final String PARENT = "..";

    public static void openDirectory(String path, ChooserConfig options) {
        // Set on every opened folder, including ones reached by walking, so the last one shown is
        // what reuseLastPath can return to.
        StorageChooser.lastPath = path;
        final Dialog dialog = StorageChooser.dialog;
        // The one shared dialog is reused, and each opened folder replaces its content.
        dialog.setContentView(R.layout.storage_chooser_directory);
        final File directory = new File(path);
        final boolean pickFolder = "dir".equals(options.type);

        File[] children = directory.listFiles();
        // listFiles gives null for an unreadable path or a non-folder, which is then shown as an
        // empty folder.
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children);
        // entries and names stay parallel, so a row's position indexes both. The order is the
        // parent first, then folders, then files.
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A filesystem root has no parent, so it gets no ".." row.
        if (directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
            names.add(PARENT);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                entries.add(child);
                names.add(child.getName() + "/");
            }
        }
        if (!pickFolder) {
            for (File child : children) {
                if (child.isFile()) {
                    entries.add(child);
                    names.add(child.getName());
                }
            }
        }

        View root = dialog.findViewById(R.id.chooser_root);
        TextView pathView = dialog.findViewById(R.id.chooser_path);
        ListView listView = dialog.findViewById(R.id.chooser_list);
        Button selectButton = dialog.findViewById(R.id.chooser_select);
        if (options.colorScheme != null) {
            root.setBackgroundColor(options.colorScheme[0]);
            pathView.setTextColor(options.colorScheme[1]);
            selectButton.setBackgroundColor(options.colorScheme[2]);
        }
        pathView.setText(path);
        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    openDirectory(entry.getAbsolutePath(), options);
                } else {
                    // The dialog closes before the listener runs.
                    dialog.dismiss();
                    StorageChooser.selectListener.onSelect(entry.getAbsolutePath());
                }
            }
        });
        selectButton.setVisibility(pickFolder ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picks the folder being shown, not a row in it.
                StorageChooser.selectListener.onSelect(directory.getAbsolutePath());
            }
        });
        // Shown only on the first open, since later opens just swap its content.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
