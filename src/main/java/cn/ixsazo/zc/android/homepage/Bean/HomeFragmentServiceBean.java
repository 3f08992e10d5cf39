package cn.ixsazo.zc.android.homepage.Bean;

import java.io.Serializable;

/**
 * 首页服务列表的一项（借用的最小副本，以所有者的版本为准）
 */
public class HomeFragmentServiceBean implements Serializable {

    public static class AttachInfoBean implements Serializable {
        private String attach_id;
        private String attach_origin;
    }
}
