/*
 * Callbacks that fire when a wheel starts and finishes scrolling.
 */
package cn.ixsazo.zc.widget.CityWheelView;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
