/*
 * Plain mutable holder for one history row. Each field has a bare getter and setter with no checks
 * or defaults beyond Java's, so an unset key is null and unset numbers are 0.
 */
package cn.ixsazo.zc.android.search.domain;

/**
 * 一条搜索历史（只存在手机上，见 SearchRecordSqlHelper）：搜索词、搜过的次数、用户、最后一次搜索的时间（秒）
 */
public class SearchRecordBean {
    private String searchKey;
    private int count;
    private int uid;
    private int useTime;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
