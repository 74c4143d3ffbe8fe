package luma.hevc.heif.image.viewer.converter.adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.util.AppPrefs;

import static org.junit.Assert.*;

/** The gallery grid's rows: sections of 15 images, each closed by a full-width footer, and selection. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionAdapterTest {

    @Test
    public void imagesAreSplitIntoSectionsOfFifteenWithFooters() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            paths.add("/images/" + i + ".heic");
        }
        ImageSelectionAdapter adapter = new ImageSelectionAdapter(paths, null, AppPrefs.DirectoryType.HEIC);
        assertEquals(3, adapter.getSectionCount());
        assertEquals(32 + 3, adapter.getItemCount());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            boolean footer = position == 15 || position == 31 || position == 34;
            assertEquals("position " + position, footer ? 1 : 0, adapter.getItemViewType(position));
        }

        ImageSelectionAdapter empty = new ImageSelectionAdapter(new ArrayList<>(), null, AppPrefs.DirectoryType.HEIC);
        assertEquals(1, empty.getItemCount());
        assertEquals(1, empty.getItemViewType(0));
    }

    @Test
    public void selectionKeepsListOrderAndLeavingSelectionModeClearsIt() {
        ImageSelectionAdapter adapter = new ImageSelectionAdapter(
                List.of("/a.jpg", "/b.jpg", "/c.jpg"), null, AppPrefs.DirectoryType.REGULAR);
        adapter.enterSelectionMode();
        adapter.selectAll();
        assertArrayEquals(new String[]{"/a.jpg", "/b.jpg", "/c.jpg"}, adapter.getSelectedPaths());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedPaths().length);
        adapter.selectAll();
        adapter.exitSelectionMode();
        assertEquals(0, adapter.getSelectedCount());
    }
}
