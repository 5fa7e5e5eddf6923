package com.norsavo.blewatch.base.View;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norsavo.blewatch.base.Util.Dt;

/**
 * Spreads gutters so every column gets the same total horizontal offset and outer edges get edgeH.
 */
public class GridSpaceItem extends RecyclerView.ItemDecoration {

    public int spaceH;
    public int spaceV;
    public int edgeH;
    public int gridSize;

    /**
     * @param gridSize 列数
     * @param spaceH 水平方向间距
     * @param spaceV 垂直方向间距
     * @param edgeH 左右边距
     */
    public GridSpaceItem(int gridSize, int spaceH, int spaceV, int edgeH) {
        this.gridSize = gridSize;
        this.spaceH = spaceH;
        this.spaceV = spaceV;
        this.edgeH = edgeH;
    }

    /**
     * Returns -1 for layout managers other than grid or staggered grid.
     */
    public final int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * This method retrieves the offsets for a specific item view.
     * It determines the top, bottom, left, and right spacing for the item
     * based on the span count and its position within the grid.
     *
     * @param outRect    Rect to receive the output.
     * @param view       The child view to decorate
     * @param parent     RecyclerView this ItemDecoration is decorating
     * @param itemState  The current state of the RecyclerView.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State itemState) {
        super.getItemOffsets(outRect, view, parent, itemState);
        // 获取 position
        int position = parent.getChildLayoutPosition(view);
        // 第几列
        int column = position % gridSize;

        outRect.top = spaceV; // 每一个item顶部都添加间隙
        // Get the total number of items from the adapter
        int itemCounts = parent.getAdapter().getItemCount();
        // 获取当前View是列表中的第几个，最后一行添加底部间隙
        Dt.d("getItemOffsets itemCounts=" + itemCounts + ",position=" + position);
        // This is the size of the last row. With 10 items and 3 columns, 10 % 3 = 1, so only
        // position 9 gets a bottom gap. With 9 items it becomes 3, covering positions 6 to 8.
        int itemCountSub = itemCounts % gridSize;
        int spanCount = itemCountSub == 0 ? gridSize : itemCountSub;
        if (itemCounts - position <= spanCount) {
            outRect.bottom = spaceV;
        }
        // 每个item分摊的左右间距之和
        int itemSpace = (int) (1.0f * (edgeH * 2 + (gridSize - 1) * spaceH) / gridSize);
        int left = edgeH + column * (spaceH - itemSpace); // 边距 + 第几列个占的间隙 * 间隙保留的部分系数
        outRect.left = left;
        outRect.right = itemSpace - left;
    }

}
