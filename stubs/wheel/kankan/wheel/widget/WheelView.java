// Stand-in for the kankan.wheel widget library, which no registry serves: a wheel that shows
// "visible items" rows of its adapter's items, the current one in the middle, and scrolls a number
// of items over a time on the main thread's clock.
package kankan.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * Unlike the library's wheel, which the user can drag and fling, this stub handles no touch and
 * moves only through setCurrentItem and scroll.
 */
public class WheelView extends LinearLayout {
    private static final int FRAME_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private AbstractWheelAdapter adapter;
    private int currentItem, visibleItems = 5;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // This stub wraps any index into range, even on a non-cyclic wheel, where the library
        // leaves the current item unchanged for an out-of-range index.
        currentItem = wrap(index);
        showFrom(currentItem);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showFrom(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showFrom(currentItem);
    }

    public void setVertical(boolean vertical) {
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void scroll(final int itemsToScroll, final int time) {
        final int from = currentItem;
        final long start = SystemClock.uptimeMillis();
        for (OnWheelScrollListener listener : scrollingListeners)
            listener.onScrollingStarted(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                if (elapsed < time) {
                    showFrom(wrap(from + (int) (itemsToScroll * elapsed / time)));
                    handler.postDelayed(this, FRAME_MS);
                } else {
                    setCurrentItem(from + itemsToScroll);
                    for (OnWheelScrollListener listener : scrollingListeners)
                        listener.onScrollingFinished(WheelView.this);
                }
            }
        });
    }

    private int wrap(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        return count == 0 ? 0 : (index % count + count) % count;
    }

    // Rows from the item above the middle row's one down, blank where a non-cyclic wheel has none
    private void showFrom(int middle) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0)
            return;
        for (int index = middle - visibleItems / 2; index < middle - visibleItems / 2 + visibleItems; index++) {
            if (cyclic || (index >= 0 && index < count))
                addView(adapter.getItem(wrap(index), null, this));
            else
                addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
