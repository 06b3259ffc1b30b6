// Stand-in for the kankan.wheel widget library, which no registry serves: the scroll listener that
// GameActivity gives each wheel.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
