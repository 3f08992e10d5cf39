/*
 * Callback given the wheel and the index of the clicked item.
 */
package cn.ixsazo.zc.widget.CityWheelView;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
