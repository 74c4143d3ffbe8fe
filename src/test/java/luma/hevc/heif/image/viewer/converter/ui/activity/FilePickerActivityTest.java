/*
 * Tests FilePickerActivity by starting it with a selection mode, a start path and the HEIC file
 * type as extras. Helpers read the shown entries from its ListView adapter and click an entry by
 * name. Each test then checks the result intent or the error dialog, and a result echoes the mode
 * back next to the chosen path.
 */
package luma.hevc.heif.image.viewer.converter.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.R;
import luma.hevc.heif.image.viewer.converter.util.AppPrefs;

import static luma.hevc.heif.image.viewer.converter.TestFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, picking a file or a folder, and the picker's errors. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    private static FilePickerActivity open(int mode, String path) {
        // The extras are keyed by string literals, which must match the keys the activity reads; a
        // mismatch would fall back to whatever defaults the activity has.
        Intent intent = new Intent(app(), FilePickerActivity.class)
                .putExtra("EXTRA_SELECTION_MODE_KEY", mode)
                .putExtra("EXTRA_PATH_KEY", path)
                .putExtra("EXTRA_FILE_TYPE_KEY", AppPrefs.DirectoryType.HEIC);
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    private static List<String> entries(Activity activity) {
        ListView list = activity.findViewById(R.id.activity_file_picker_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static void click(Activity activity, String entry) {
        ListView list = activity.findViewById(R.id.activity_file_picker_list_view);
        // indexOf gives -1 for a name that is not listed, so a mistyped entry clicks position -1
        // rather than failing here. The position is also passed as the item id.
        int position = entries(activity).indexOf(entry);
        list.performItemClick(null, position, position);
    }

    private static String shownError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void browseAndPickAFile() throws IOException {
        File root = folder("picker");
        new File(root, "sub").mkdirs();
        assertTrue(new File(root, "sub/photo.HEIC").createNewFile());
        assertTrue(new File(root, "skip.jpg").createNewFile());
        // In mode 1 the listing shows .. and folders with a trailing slash. skip.jpg is left out
        // because the file type is HEIC.
        FilePickerActivity activity = open(1, root.getPath());
        assertEquals(List.of("..", "sub/"), entries(activity));

        click(activity, "sub/");
        assertEquals(new File(root, "sub").getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.activity_file_picker_path_text_view)).getText().toString());
        // Clicking a file with an upper-case .HEIC extension finishes with RESULT_OK, the absolute
        // file path and mode 1.
        click(activity, "photo.HEIC");

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(new File(root, "sub/photo.HEIC").getAbsolutePath(),
                shadow.getResultIntent().getStringExtra("RESULT_PATH_EXTRA_KEY"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("EXTRA_SELECTION_MODE_KEY", 0));
    }

    @Test
    public void pickAFolder() throws IOException {
        File root = folder("picker-folder");
        new File(root, "target").mkdirs();
        assertTrue(new File(root, "target/a.heic").createNewFile());
        // In mode 3, entering target/ lists only .., so a.heic is not shown. The folder is chosen
        // with the select button, and the result holds its absolute path and mode 3.
        FilePickerActivity activity = open(3, root.getPath());
        click(activity, "target/");
        assertEquals(List.of(".."), entries(activity));
        activity.findViewById(R.id.activity_file_picker_select_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(new File(root, "target").getAbsolutePath(), result.getStringExtra("RESULT_PATH_EXTRA_KEY"));
        assertEquals(3, result.getIntExtra("EXTRA_SELECTION_MODE_KEY", 0));
    }

    @Test
    public void aMissingFolderGivesItsError() {
        // A start path that does not exist shows the could-not-open error in a dialog and leaves
        // the activity open.
        FilePickerActivity missing = open(2, "/no/such/folder");
        assertEquals(missing.getString(R.string.filepicker_error_could_not_open_file_or_dir_error), shownError());
        assertFalse(missing.isFinishing());
    }
}
