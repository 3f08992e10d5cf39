/*
 * Gson target for a service list reply. status is kept as a string, so a check must compare it
 * with "1", not with the number 1.
 */
package cn.ixsazo.zc.android.homepage.Bean;

import java.util.List;

/**
 * 服务列表回复的外层：{status:"1", data:[HomeFragmentServiceBean]}，status 为 1 时 data 有效
 */
public class HomeFragmentRSBean {
    private String status;
    private List<HomeFragmentServiceBean> data;

    public String getStatus() {
        return status;
    }

    public List<HomeFragmentServiceBean> getData() {
        return data;
    }
}
