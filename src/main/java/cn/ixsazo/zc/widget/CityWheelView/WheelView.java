/*
 * Draws a vertical wheel of text rows from a WheelViewAdapter, with the current item in the middle
 * of five visible rows, and turns vertical drags into item changes. rebuildItems rebuilds the
 * children around currentItem, and onLayout shifts them by offset, the part of a row the content
 * has been dragged. drag moves currentItem by one item for each full row of offset and fires
 * OnWheelChangedListener. On release the wheel snaps to the nearest row, while a tap without a
 * drag reports the tapped item to OnWheelClickedListener. Data changes arrive through
 * dataObserver, which keeps currentItem in range.
 */
package cn.ixsazo.zc.widget.CityWheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.ixsazo.zc.widget.CityWheelView.Adapter.WheelViewAdapter;

/**
 * 滚轮：显示适配器的几行，当前项居中；上下拖动换项，松手停在最近的一项；点一行即告知 OnWheelClickedListener
 */
public class WheelView extends ViewGroup {
    /** 显示的行数（当前项在正中） */
    private static final int VISIBLE_ITEMS = 5;
    /** 未给定高度时每行的高（dp） */
    private static final int ROW_DP = 40;

    /**
     * Until this is set, touches are refused; the wheel registers dataObserver with it.
     */
    private WheelViewAdapter viewAdapter;
    /**
     * Kept in 0..count-1, and 0 when the adapter is empty.
     */
    private int currentItem;
    /** 拖动中内容下移的像素，总在一行之内 */
    private int offset;
    /**
     * downY is where the touch began and is measured against the slop; lastY is the previous move,
     * so each drag step gets only the new distance.
     */
    private float downY, lastY;
    /**
     * True from the move that passes the touch slop until the touch ends; on release it decides
     * between a drag and a tap.
     */
    private boolean scrolling;
    private final int touchSlop;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /**
     * Example: with currentItem 7 and a new list of 3 items, min(7, 2) gives 2; with 0 items,
     * max(0, -1) gives 0.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 新数据可能更短：当前项留在范围内
            currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
            // A half-dragged offset would not match the new rows, so it is dropped.
            offset = 0;
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFFCCCCCC);
        // The stroke is one density unit wide, so the line is about one dp on any screen.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // ViewGroup skips onDraw by default; without this the two selection lines are not drawn.
        setWillNotDraw(false);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        // Registering alone does not notify, so the observer is run directly to build rows for the
        // new data at once.
        dataObserver.onChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 超出范围的 index 不理会 */
    public void setCurrentItem(int index) {
        // The early return on an index equal to currentItem also means no change event fires, so
        // listeners see only real changes.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        // Any pending drag offset is discarded so that the chosen item lands centred.
        offset = 0;
        changeItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /**
     * Rows are rebuilt before listeners run, so a listener that reads getCurrentItem or the
     * children sees the new item.
     */
    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /** 子 View 为当前项上下各 VISIBLE_ITEMS/2 + 1 行（多一行供拖动时露出），范围外用空行 */
    private void rebuildItems() {
        // Old children are passed back as convertView by position, so rows are reused rather than
        // created on every change.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < VISIBLE_ITEMS + 2; i++) {
            // Seven rows, from currentItem - 3 to currentItem + 3, with child 3 as the current
            // item. Example: currentItem 0 gives indexes -3..3, so children 0 to 2 are empty rows.
            int index = currentItem - VISIBLE_ITEMS / 2 - 1 + i;
            View convertView = i < old.length ? old[i] : null;
            addView(index >= 0 && index < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(index, convertView, this)
                    : viewAdapter.getEmptyItem(convertView, this));
        }
    }

    private int rowHeight() {
        // Integer division: a height of 402 px gives 80 px rows and leaves 2 px at the bottom.
        return getHeight() / VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the wheel asks for five rows of 40 dp; at density 2 that is 400
        // px, or 80 px per row.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (VISIBLE_ITEMS * ROW_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int row = height / VISIBLE_ITEMS;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the full width and exactly one row height, whatever it asks for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(row, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int row = rowHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Child 0 sits one row above the top and child 6 just below the five visible rows, so
            // a drag of up to one row shows no gap. With row 80 and offset 0, child 3 spans 160 to
            // 240, the band between the lines drawn in onDraw.
            int top = (i - 1) * row + offset;
            getChildAt(i).layout(0, top, r - l, top + row);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 当前项上下两条线
        int row = rowHeight();
        canvas.drawLine(0, row * (VISIBLE_ITEMS / 2), getWidth(), row * (VISIBLE_ITEMS / 2), linePaint);
        canvas.drawLine(0, row * (VISIBLE_ITEMS / 2 + 1), getWidth(), row * (VISIBLE_ITEMS / 2 + 1), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Stops a scrolling parent from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move past the slop drags by its whole distance from downY, because
                // lastY still equals downY.
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    // A positive dy moves the content down and shows earlier items.
                    drag((int) (event.getY() - lastY));
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // 停在最近的一项
                    int row = rowHeight();
                    // Snaps to the nearest row. With row 80, offset 50 drags by 30 to a full row,
                    // so currentItem drops by one; offset -50 drags by -30 and currentItem rises
                    // by one; offset 20 drags by -20 back to 0.
                    drag(offset > row / 2 ? row - offset : offset < -row / 2 ? -row - offset : -offset);
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The top visible row is currentItem - 2. Example: with row 80 and offset 0, a
                    // tap at y 170 gives floor(2.125) = 2, the current item, and a tap at y 10
                    // gives currentItem - 2.
                    int index = currentItem - VISIBLE_ITEMS / 2 + (int) Math.floor((event.getY() - offset) / rowHeight());
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        // Once an adapter is set every event is consumed, so the wheel receives the whole gesture.
        return true;
    }

    /** 内容下移 dy 像素：每过一行当前项减一（上移则加一），到头便停住 */
    private void drag(int dy) {
        int row = rowHeight();
        int count = viewAdapter.getItemsCount();
        offset += dy;
        // offset / row truncates toward zero and % keeps the sign, so each full row becomes one
        // item and the rest stays in offset. Example: with row 80, currentItem 5, offset 30 and dy
        // 70, offset becomes 100, index 4 and offset 20.
        int index = currentItem - offset / row;
        offset %= row;
        // At the first item the content may only move up (offset ≤ 0), and at the last only down
        // (offset ≥ 0), so dragging past an end stops there; with no items both clamps apply and
        // offset ends at 0.
        if (index <= 0) {
            index = 0;
            offset = Math.min(offset, 0);
        }
        if (index >= count - 1) {
            index = Math.max(count - 1, 0);
            offset = Math.max(offset, 0);
        }
        if (index != currentItem) {
            changeItem(index);
        }
        // requestLayout makes onLayout place the children at the new offset.
        requestLayout();
        invalidate();
    }
}
