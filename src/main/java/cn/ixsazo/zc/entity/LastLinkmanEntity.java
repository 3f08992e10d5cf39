/*
 * A reply with a status and an optional contact. Callers must check data for null before reading
 * link_man or phone.
 */
package cn.ixsazo.zc.entity;

/**
 * 最近一次下单使用的联系人（OrderExt/last_linkman），data 可能为空
 */
public class LastLinkmanEntity {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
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
