/*
 * Fragment that inflates the terms page, sets its title and pops the back stack when the back view
 * is tapped.
 */
package com.ralsazo.yangche.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.yangche.R;

/**
 * 服务条款与隐私权
 */
public class LawFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_law, container, false);
		rootView.findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the activity's fragment back stack, so this only returns somewhere if the
				// fragment was added with addToBackStack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		TextView title = (TextView) rootView.findViewById(R.id.tv_title);
		title.setText("服务条款与隐私权");
		return rootView;
	}
}
