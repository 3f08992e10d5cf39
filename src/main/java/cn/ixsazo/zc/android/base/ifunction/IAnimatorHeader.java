/*
 * Contract for a collapsible header: hide it or show it as the list scrolls, and report whether it
 * is shown.
 */
package cn.ixsazo.zc.android.base.ifunction;

/**
 * 可收起的页头：列表往上滚时收起（animatorHide），往下滚时放下（animatorShow）
 */
public interface IAnimatorHeader {
    void animatorHide();

    void animatorShow();

    /** 页头是否放下着 */
    boolean isShowHeader();
}
