/*
 * Shows one recommend category as a list of services. newInstance packs the category into the
 * fragment arguments, and onCreateView unpacks it and hands its service list to a
 * ServiceListFragmentAdapter on the inflated ListView. Keeping the category in the arguments lets
 * it come back when the pager recreates the fragment.
 */
package cn.ixsazo.zc.android.recommend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.Service.Adapter.ServiceListFragmentAdapter;
import cn.ixsazo.zc.entity.RecommendCategoryEntity;

import java.util.ArrayList;

/**
 * 推荐专题一个分类的页：这个分类的服务，行同首页的服务列表
 */
public class RecommendDetailFragment extends Fragment {
    private static final String ARG_CATEGORY = "category";

    /**
     * 宿主收下服务详情的参数
     */
    public interface OnFragmentInteractionListener {
        void getServiceDetailFragmentInfo(String recommend_id, String demand_id, int status_id, String Id);
    }

    public static RecommendDetailFragment newInstance(RecommendCategoryEntity.Data category) {
        RecommendDetailFragment fragment = new RecommendDetailFragment();
        Bundle args = new Bundle();
        // putSerializable requires the category type to be Serializable. onCreateView reads it
        // back under the same key.
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = (ListView) inflater.inflate(R.layout.fragment_recommend_detail, container, false);
        // Assumes the fragment was built through newInstance; otherwise the arguments or the
        // category are null here.
        RecommendCategoryEntity.Data category = (RecommendCategoryEntity.Data) getArguments().getSerializable(ARG_CATEGORY);
        ServiceListFragmentAdapter adapter = new ServiceListFragmentAdapter(getActivity());
        view.setAdapter(adapter);
        ArrayList<HomeFragmentServiceBean> list = category.getList();
        // A null service list is shown as an empty list rather than passed on.
        adapter.setListData(list == null ? new ArrayList<HomeFragmentServiceBean>() : list);
        return view;
    }
}
