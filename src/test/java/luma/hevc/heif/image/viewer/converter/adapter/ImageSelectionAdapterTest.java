/*
 * Tests ImageSelectionAdapter directly from path lists, with null as its second argument and no
 * activity. Paths are grouped into sections of at most 15 rows, and an empty list still gives one
 * empty section. Selection keeps list order, clearSelection empties it, and leaving selection mode
 * drops whatever was selected.
 */
package luma.hevc.heif.image.viewer.converter.adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import luma.hevc.heif.image.viewer.converter.util.AppPrefs;

import static org.junit.Assert.*;

/** The gallery grid's rows: sections of 15 images, and selection. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionAdapterTest {

    @Test
    public void imagesAreSplitIntoSectionsOfFifteen() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            paths.add("/images/" + i + ".heic");
        }
        ImageSelectionAdapter adapter = new ImageSelectionAdapter(paths, null, AppPrefs.DirectoryType.HEIC);
        // 32 paths fill two sections of 15 and leave 2 for a third.
        assertEquals(3, adapter.getSectionCount());
        assertEquals(15, adapter.getSection(0).getContentItemsTotal());
        assertEquals(15, adapter.getSection(1).getContentItemsTotal());
        assertEquals(2, adapter.getSection(2).getContentItemsTotal());

        ImageSelectionAdapter empty = new ImageSelectionAdapter(new ArrayList<>(), null, AppPrefs.DirectoryType.HEIC);
        // An empty list yields one empty section, not zero sections.
        assertEquals(1, empty.getSectionCount());
        assertEquals(0, empty.getSection(0).getContentItemsTotal());
    }

    @Test
    public void selectionKeepsListOrderAndLeavingSelectionModeClearsIt() {
        ImageSelectionAdapter adapter = new ImageSelectionAdapter(
                List.of("/a.jpg", "/b.jpg", "/c.jpg"), null, AppPrefs.DirectoryType.REGULAR);
        adapter.enterSelectionMode();
        adapter.selectAll();
        // selectAll returns the paths in the order they were given, not in the order of any
        // clicks.
        assertArrayEquals(new String[]{"/a.jpg", "/b.jpg", "/c.jpg"}, adapter.getSelectedPaths());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedPaths().length);
        // Everything is selected again just before leaving, so the zero count comes from
        // exitSelectionMode itself.
        adapter.selectAll();
        adapter.exitSelectionMode();
        assertEquals(0, adapter.getSelectedCount());
    }
}
