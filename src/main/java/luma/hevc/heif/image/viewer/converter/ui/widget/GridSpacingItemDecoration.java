/*
 * Gives every grid cell the same inset on all four sides.
 */
package luma.hevc.heif.image.viewer.converter.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half the given space around each grid item, so neighbours are the whole space apart.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops odd remainders: space 15 gives 7 per side, so neighbours end 14
        // apart and outer cells sit 7 from the list's edge.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
