// Stand-in for recyclerview-v7 RecyclerView: a list whose children are one row per adapter item,
// each made and filled through the adapter's view holders, placed by its layout manager and
// scrolled by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Items are bound all at once in setAdapter and their views are never recycled, unlike the
 * library, which binds only the rows on screen and reuses the rest.
 */
public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private int contentHeight;
    private int touchSlop;
    private float lastTouchY;
    private boolean dragging;

    public RecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Rows are only placed once a layout manager is set. */
    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fillRows();
    }

    /** Adapter position of a row of this list, or NO_POSITION for any other view. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    /** Makes and binds one row per item, in adapter order. */
    @SuppressWarnings("unchecked")
    private void fillRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    void moveRow(int fromPosition, int toPosition) {
        View row = getChildAt(fromPosition);
        removeViewAt(fromPosition);
        addView(row, toPosition);
    }

    void measureRow(View row, int widthMeasureSpec) {
        measureChildWithMargins(row, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentHeight = getPaddingTop() + getPaddingBottom()
                + (layoutManager == null ? 0 : layoutManager.measureRows(this, widthMeasureSpec));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.layoutRows(this);
        }
        scrollTo(0, clampScroll(getScrollY()));
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastTouchY) > touchSlop) {
            lastTouchY = ev.getY();
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging moves the list only while the finger moves: lifting it stops the list dead,
            // with no fling as in the library.
            scrollTo(0, clampScroll(getScrollY() + (int) (lastTouchY - ev.getY())));
            lastTouchY = ev.getY();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    /**
     * Only removals and moves can be announced; the library's notifyDataSetChanged,
     * notifyItemChanged and notifyItemInserted are absent, so any other change needs setAdapter
     * again.
     */
    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Drops the row view at once, without the library's removal animation.
         */
        public final void notifyItemRemoved(int position) {
            if (recyclerView != null) {
                recyclerView.removeViewAt(position);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (recyclerView != null) {
                recyclerView.moveRow(fromPosition, toPosition);
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Places the rows of a RecyclerView; see LinearLayoutManager. */
    public static abstract class LayoutManager {

        /** Measures the rows for the list's width and returns the height they take together. */
        abstract int measureRows(RecyclerView parent, int widthMeasureSpec);

        abstract void layoutRows(RecyclerView parent);
    }
}
