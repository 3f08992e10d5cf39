/*
 * Feeds a pager with one RecommendDetailFragment per entry in data, with each page titled by that
 * entry's title. The list is read again on every call, so it must stay index-aligned with the
 * pages. The service-detail setter only stores its values on the adapter.
 */
package cn.ixsazo.zc.android.recommend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.ixsazo.zc.android.recommend.fragment.RecommendDetailFragment;
import cn.ixsazo.zc.entity.RecommendCategoryEntity;

import java.util.List;

/**
 * 推荐专题的分类页：每个分类一页，页标题是分类的标题
 */
public class RecommendDetailMenuAdapter extends FragmentStatePagerAdapter {
    private List<RecommendCategoryEntity.Data> data;
    private String recommendId;
    // 宿主交来的服务详情参数
    private String demandId;
    private int statusId;
    private String id;

    public RecommendDetailMenuAdapter(FragmentManager fm, List<RecommendCategoryEntity.Data> data, String recommendId) {
        super(fm);
        this.data = data;
        this.recommendId = recommendId;
    }

    /**
     * Replaces the list reference only. The pager sees the new page count after
     * notifyDataSetChanged is called on this adapter.
     */
    public void SetAdapter(List<RecommendCategoryEntity.Data> data) {
        this.data = data;
    }

    public void setWhichIsServiceDetail(String recommend_id, String demand_id, int status_id, String Id) {
        this.recommendId = recommend_id;
        this.demandId = demand_id;
        this.statusId = status_id;
        this.id = Id;
    }

    @Override
    public Fragment getItem(int position) {
        return RecommendDetailFragment.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        // Null data yields zero pages, so the adapter can be built before the categories arrive.
        return data == null ? 0 : data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getTitle();
    }
}
