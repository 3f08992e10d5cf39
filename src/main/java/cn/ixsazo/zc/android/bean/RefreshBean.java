/*
 * Carries a single refresh flag, which is false until setIsrefresh changes it.
 */
package cn.ixsazo.zc.android.bean;

public class RefreshBean {

    private boolean isrefresh = false;

    public boolean isrefresh() {
        return isrefresh;
    }

    public void setIsrefresh(boolean isrefresh) {
        this.isrefresh = isrefresh;
    }
}
