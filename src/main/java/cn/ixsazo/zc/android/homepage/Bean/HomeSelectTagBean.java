/*
 * Mutable pair of tag id and name; both stay null when the unrestricted row is chosen.
 */
package cn.ixsazo.zc.android.homepage.Bean;

/**
 * 首页选标签的结果（放在 EventBusBean 的 data 里）：tagID 为空表示不限标签
 */
public class HomeSelectTagBean {
    private String tagID;
    private String tagName;

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
