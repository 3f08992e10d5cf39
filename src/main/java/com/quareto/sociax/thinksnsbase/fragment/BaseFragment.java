/*
 * Inflates the layout named by the subclass and passes the new view to the subclass's init before
 * returning it to the fragment system.
 */
package com.quareto.sociax.thinksnsbase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：布局由 setLayoutId 给出，创建后交给 init
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(setLayoutId(), container, false);
		// init runs before the view is attached to container.
		init(rootView);
		return rootView;
	}

	protected abstract int setLayoutId();

	protected abstract void init(View rootView);
}
