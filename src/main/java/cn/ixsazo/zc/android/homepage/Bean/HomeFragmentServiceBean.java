package cn.ixsazo.zc.android.homepage.Bean;

import java.io.Serializable;

/**
 * 服务列表中的一个服务
 */
public class HomeFragmentServiceBean implements Serializable {

    /**
     * 服务的一张图片：attach_id 为数字串，宽高为原图像素
     */
    public static class AttachInfoBean implements Serializable {
        private String attach_id;
        private String attach_origin;
        private String attach_origin_width;
        private String attach_origin_height;

        public String getAttach_id() {
            return attach_id;
        }

        public String getAttach_origin() {
            return attach_origin;
        }

        public String getAttach_origin_width() {
            return attach_origin_width;
        }

        public String getAttach_origin_height() {
            return attach_origin_height;
        }
    }
}
