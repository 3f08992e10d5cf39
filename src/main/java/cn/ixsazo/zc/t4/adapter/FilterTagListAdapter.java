/*
 * Adds nothing to AdapterTagList: the same tag rows, highlight and click callback, under a
 * separate type for the filter panel.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;

import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;

import java.util.List;

/**
 * 筛选面板里一组的标签：选中的高亮，点一个标签交给监听（标签名、位置、标签 id）
 */
public class FilterTagListAdapter extends AdapterTagList {

	public FilterTagListAdapter(Context context, List<ModelUserTagandVerify.Child> list, onItemTagClickListener listener) {
		super(context, list, listener);
	}
}
