/*
 * Folder browser that returns one path. Tapping a folder row descends and the .. row climbs;
 * tapping a file or pressing Select finishes with that path. openDirectory fills the list rows and
 * the entries list together, so row i always stands for entries.get(i), and currentDir tracks the
 * folder on show.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;
import luma.hevc.heif.image.viewer.converter.util.FilenameFilters;

/**
 * Browses folders and returns the picked file (selection mode 1) or folder (modes 2 and 3) under
 * RESULT_PATH_EXTRA_KEY, with the selection mode.
 */
public class FilePickerActivity extends BaseActivity {
    /**
     * Used when the intent has no mode; every other value is treated as a folder pick.
     */
    private static final int MODE_FILE = 1;

    private int selectionMode;
    private FilenameFilter fileFilter;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        Intent intent = getIntent();
        selectionMode = intent.getIntExtra("EXTRA_SELECTION_MODE_KEY", MODE_FILE);
        Serializable fileType = intent.getSerializableExtra("EXTRA_FILE_TYPE_KEY");
        // The filter is only set when the extra holds a DirectoryType; HEIC yields
        // HeicFilenameFilter, and other types yield ImageFileFilter.
        if (fileType instanceof AppPrefs.DirectoryType) {
            fileFilter = FilenameFilters.getFilenameFilter((AppPrefs.DirectoryType) fileType);
        }

        pathText = findViewById(R.id.activity_file_picker_path_text_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.activity_file_picker_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes entries, which stays aligned with the adapter rows; the .. entry is
            // the parent folder, so it takes the directory branch.
            File entry = entries.get(position);
            if (entry.isDirectory()) {
                openDirectory(entry);
            } else {
                finishWithPath(entry);
            }
        });
        Button selectButton = findViewById(R.id.activity_file_picker_select_button);
        // In file mode a tapped file ends the picker, so the button is needed only to return the
        // folder on show.
        selectButton.setVisibility(selectionMode == MODE_FILE ? View.GONE : View.VISIBLE);
        selectButton.setOnClickListener(v -> finishWithPath(currentDir));

        String startPath = intent.getStringExtra("EXTRA_PATH_KEY");
        File start = startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory();
        // A missing start path falls back to the storage root after the error dialog.
        if (!start.exists()) {
            showError(R.string.filepicker_error_could_not_open_file_or_dir_error);
            start = Environment.getExternalStorageDirectory();
        }
        openDirectory(start);
    }

    /**
     * Lists the folder's subfolders and, when a file is to be picked, its files that pass the
     * filter; ".." leads to the parent.
     */
    private void openDirectory(File directory) {
        // listFiles gives null for a path it cannot list; returning here keeps the previous
        // folder, its rows and currentDir.
        File[] files = directory.listFiles();
        if (files == null) {
            showError(R.string.filepicker_error_could_not_open_file_or_dir_error);
            return;
        }
        // Files sort by pathname, case-sensitive on Android, so Zoo.jpg sorts before apple.jpg.
        Arrays.sort(files);
        currentDir = directory;
        entries.clear();
        adapter.clear();
        // The root has no parent, so it gets no .. row.
        if (directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
            adapter.add("..");
        }
        for (File file : files) {
            // && skips the filter outside file mode, where files are never listed.
            boolean pickable = selectionMode == MODE_FILE && fileFilter.accept(directory, file.getName());
            if (file.isDirectory() || pickable) {
                entries.add(file);
                // A trailing separator marks folders, as in DCIM/.
                adapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
            }
        }
        pathText.setText(directory.getAbsolutePath());
    }

    private void finishWithPath(File file) {
        Intent data = new Intent();
        data.putExtra("RESULT_PATH_EXTRA_KEY", file.getAbsolutePath());
        // The mode is echoed back so the caller can tell a file result from a folder one.
        data.putExtra("EXTRA_SELECTION_MODE_KEY", selectionMode);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showError(int messageId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_file_picker_error_dialog_title)
                .setMessage(messageId)
                .setNegativeButton("OK", null)
                .show();
    }
}
