/*
 * Callback given the wheel along with its old and new values.
 */
package cn.ixsazo.zc.widget.CityWheelView;

public  interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
