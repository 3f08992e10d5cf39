/*
 * Holds only callBackRequest, through which a home service list request reports either a page of
 * services or a failure message.
 */
package cn.ixsazo.zc.android.customview;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;

import java.util.ArrayList;

/**
 * 首页服务列表：请求结果的回调（GetHomeServiceListRequest 在主线程上回调）
 */
public class HomeCustomHotService {

    public interface callBackRequest {
        /** 取到一页服务（可能为空） */
        void onSuccess(ArrayList<HomeFragmentServiceBean> listBean);

        /** 请求失败，response 为提示文字 */
        void onFailure(String response);
    }
}
