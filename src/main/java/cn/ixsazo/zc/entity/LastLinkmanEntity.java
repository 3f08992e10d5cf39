package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：上次的联系人
 */
public class LastLinkmanEntity implements Serializable {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String link_man;
        private String phone;

        public String getLink_man() {
            return link_man;
        }

        public String getPhone() {
            return phone;
        }
    }
}
