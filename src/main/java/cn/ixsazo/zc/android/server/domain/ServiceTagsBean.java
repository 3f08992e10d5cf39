/*
 * Read-only tree node for service tags, in which a group and the tags inside it share one shape:
 * an id, a title, and a child list of the same type.
 */
package cn.ixsazo.zc.android.server.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 服务标签（WeiboExt/get_service_tags 的数组项）：一组标签及组里的标签；tag_id 与服务的 label、
 * 列表筛选的 tag_id 是同一套 id
 */
public class ServiceTagsBean implements Serializable {
    private String tag_id;
    private String title;
    private List<ServiceTagsBean> child;

    public String getTag_id() {
        return tag_id;
    }

    public String getTitle() {
        return title;
    }

    public List<ServiceTagsBean> getChild() {
        return child;
    }
}
