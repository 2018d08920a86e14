// Stand-in for recyclerview-v7 LinearLayoutManager: places a RecyclerView's rows one under another.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    int measureRows(RecyclerView parent, int widthMeasureSpec) {
        int height = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            if (row.getVisibility() != View.GONE) {
                parent.measureRow(row, widthMeasureSpec);
                MarginLayoutParams lp = (MarginLayoutParams) row.getLayoutParams();
                height += lp.topMargin + row.getMeasuredHeight() + lp.bottomMargin;
            }
        }
        return height;
    }

    /**
     * Rows are stacked from the top padding with no scroll offset, unlike recyclerview's
     * LinearLayoutManager, which lays out the rows in view from the current scroll position.
     */
    @Override
    void layoutRows(RecyclerView parent) {
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            if (row.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) row.getLayoutParams();
                int left = parent.getPaddingLeft() + lp.leftMargin;
                top += lp.topMargin;
                row.layout(left, top, left + row.getMeasuredWidth(), top + row.getMeasuredHeight());
                top += row.getMeasuredHeight() + lp.bottomMargin;
            }
        }
    }
}
